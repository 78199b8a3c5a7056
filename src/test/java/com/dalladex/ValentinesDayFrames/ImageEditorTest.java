package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The landscape editor (ImageEditor), started as the crop screen's Done starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ImageEditorTest {

    /**
     * Colour of the cropped photo; the effect test needs the effected pixel to differ from it.
     */
    private static final int PHOTO = Color.rgb(60, 160, 90);

    private Context context;
    private ActivityController<ImageEditor> controller;
    private ImageEditor activity;

    @Before
    public void setUp() throws Exception {
        Pictures.registerMediaStore();
        context = RuntimeEnvironment.getApplication();
        // "image_Uri" carries the cropped directory path (holding temp_img.png), not a Uri.
        Intent intent = new Intent(context, ImageEditor.class)
                .putExtra("image_Uri", Pictures.cropped(context, 100, 100, PHOTO))
                .putExtra("category", "frames")
                .putExtra("position", 30);
        // visible() lays the views out, so rootRelative has the size the saved PNG is checked
        // against.
        controller = Robolectric.buildActivity(ImageEditor.class, intent).setup().visible();
        activity = controller.get();
        // Runs work the editor posted while starting, before any tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // An effect changes the photo, save writes photo plus frame 30 as a PNG and opens the share screen.
    @Test
    public void effectThenSaveSharesFramedPhoto() throws Exception {
        ImageView bottom = activity.findViewById(R.id.bottom);
        activity.findViewById(R.id.Photo).performClick();
        activity.findViewById(R.id.Filter13).performClick();
        // Read from the bitmap the bottom view shows, before saving, so the saved centre can be
        // compared with it.
        int effected = ((BitmapDrawable) bottom.getDrawable()).getBitmap().getPixel(50, 50);
        assertNotEquals(PHOTO, effected);

        Bitmap saved = Pictures.saveAndShare(activity);
        // The saved picture's centre lies on the photo, so it must carry the effected colour.
        assertEquals(effected, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.landscape_30);
        // In the frame's top border (the frame is fitted, so its very edge may show the photo).
        assertEquals(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 20),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20));
    }

    // A new photo handed back to the editor is what flip then mirrors.
    @Test
    public void flipAfterANewPhotoShowsTheNewPhoto() throws Exception {
        // Handed back as a file Uri string, unlike the directory path the starting intent carries.
        Intent picked = new Intent().putExtra("image_Uri", Pictures.file(context, 80, 80, Color.BLUE).toString());
        activity.onActivityResult(ImageEditor.Request_Code, 3, picked);
        activity.findViewById(R.id.flipview).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bottom)).getDrawable()).getBitmap();
        // A one-colour picture looks the same mirrored, so this checks which photo flip works on,
        // not the mirroring.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    // A save that fails is told, and no share screen opens.
    @Test
    public void failedSaveIsToldAndOpensNothing() throws Exception {
        Pictures.saveFails(activity, R.id.shareimagebutton);
    }

    // Landscape is asked for while the editor is resumed, and no longer once it pauses.
    @Test
    public void landscapeTimerStopsOnPause() throws Exception {
        // Goes through the controller, so pause and resume run the editor's lifecycle methods.
        Pictures.landscapeOnlyWhileResumed(controller);
    }

    // Stickers: at most 10 on the landscape frame, the 11th tap gives a toast.
    @Test
    public void stickersStopAtTen() {
        activity.findViewById(R.id.sticker).performClick();
        ViewGroup buttons = activity.findViewById(R.id.linear);
        // Taps the first 11 thumbnails, so the strip needs at least 11 children.
        for (int i = 0; i < 11; i++) {
            buttons.getChildAt(i).performClick();
        }
        ViewGroup root = activity.findViewById(R.id.rootRelative);
        int stickers = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only StickerView1 children are counted; rootRelative also holds other views.
            stickers += root.getChildAt(i) instanceof StickerView1 ? 1 : 0;
        }
        assertEquals(10, stickers);
        assertEquals("Please remove some stickers to add more stickers", ShadowToast.getTextOfLatestToast());
    }
}
