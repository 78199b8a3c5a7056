package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The square/portrait editor (DpActivity), started as the crop screen's Done starts it. */
@RunWith(RobolectricTestRunner.class)
public class DpActivityTest {

    /**
     * The two halves are told apart by these colours; the red and blue channels are far enough
     * apart that a brightening filter raises the channel under test.
     */
    private static final int LEFT = Color.rgb(200, 40, 40);
    private static final int RIGHT = Color.rgb(40, 40, 200);

    private Context context;
    private DpActivity activity;

    @Before
    public void setUp() throws Exception {
        Pictures.registerMediaStore();
        context = RuntimeEnvironment.getApplication();
        // A photo with a red left half and a blue right half, as temp_img.png in the crop directory.
        File directory = new File(context.getCacheDir(), "cropped");
        directory.mkdirs();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                // Column 50 is the split: x 0 to 49 is LEFT, 50 to 99 is RIGHT.
                photo.setPixel(x, y, x < 50 ? LEFT : RIGHT);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(directory, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra holds the crop directory, not a file; the editor looks for temp_img.png inside
        // it, as the crop screen leaves it.
        Intent intent = new Intent(context, DpActivity.class)
                .putExtra("image_Uri", directory.getAbsolutePath())
                .putExtra("category", "frames")
                .putExtra("sub_cat_name", "square")
                .putExtra("position", 1);
        activity = Robolectric.buildActivity(DpActivity.class, intent).setup().visible().get();
        // Runs work the editor posted while starting, so the photo and frame are in their views
        // before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Effects: a filter changes the photo's pixels, Filter1 brings the original back.
    @Test
    public void effectChangesPhotoAndFilter1RestoresIt() {
        click(R.id.Photo);
        // The shown bitmap is wider than the 100 px photo: x 80 lies in its left half and x 240 in
        // its right half.
        assertEquals(LEFT, photoPixel(80));
        click(R.id.Filter5);
        // Only a rise in the red channel is required, so the exact filter maths can change without
        // breaking this.
        assertTrue(Color.red(photoPixel(80)) > Color.red(LEFT));
        click(R.id.Filter1);
        assertEquals(LEFT, photoPixel(80));
    }

    // Flip mirrors the photo (keeping the chosen effect) and swaps the flip icon; a second flip undoes it.
    @Test
    public void flipMirrorsPhotoAndSwapsIcon() {
        click(R.id.flipview);
        // After a flip the halves swap: RIGHT at x 80 and LEFT at x 240.
        assertEquals(RIGHT, photoPixel(80));
        assertEquals(LEFT, photoPixel(240));
        // sameAs compares pixels, so the icon must be exactly the flip_2 resource.
        assertTrue(icon(R.id.flipview).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.flip_2)));

        click(R.id.Filter5);
        int brightRight = photoPixel(80);
        assertTrue(Color.blue(brightRight) > Color.blue(RIGHT));
        click(R.id.flipview);
        // The brightened right half moves to x 240 unchanged, so flipping must not drop or reapply
        // the effect.
        assertEquals(brightRight, photoPixel(240));
        assertTrue(icon(R.id.flipview).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.flip_1)));
    }

    // Frame strip: 10 frames; tapping one moves the highlight to it and puts that frame over the photo.
    @Test
    public void frameStripSwitchesFrame() {
        ViewGroup strip = activity.findViewById(R.id.linear_images);
        assertEquals(10, strip.getChildCount());
        // The pixel 2 px in from the left edge, half way down, is a border pixel that tells the
        // frames apart.
        assertEquals(border(R.drawable.square_1), frameEdgePixel());
        assertTrue(highlighted(strip.getChildAt(0)));

        strip.getChildAt(1).performClick();
        assertFalse(highlighted(strip.getChildAt(0)));
        assertTrue(highlighted(strip.getChildAt(1)));
        assertEquals(border(R.drawable.square_2), frameEdgePixel());
    }

    // Stickers: each tap in the sticker panel adds a sticker over the frame, at most 9, then a toast.
    @Test
    public void stickersStopAtNine() {
        ViewGroup root = activity.findViewById(R.id.rootRelative);
        // Sticker buttons sit in rows of three inside the scroll view's single child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollView_stickers)).getChildAt(0);
        for (int i = 0; i < 10; i++) {
            click(R.id.sticker);
            // The panel has to be open again before each tap, so a sticker tap closes it and the
            // sticker button reopens it.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_grid).getVisibility());
            ((ViewGroup) rows.getChildAt(i / 3)).getChildAt(i % 3).performClick();
        }
        assertEquals(9, stickers(root));
        // Only the tenth tap is refused, and it is refused with this exact text.
        assertEquals("Please remove some stickers to add more", ShadowToast.getTextOfLatestToast());
    }

    // Save: the framed photo goes into the media store as a PNG and the share screen opens with it.
    @Test
    public void saveWritesFramedPhotoAndOpensShareScreen() throws Exception {
        Bitmap saved = Pictures.saveAndShare(activity);
        // Border at the edge and photo at a quarter of the width: the frame is drawn over the
        // photo, not beside it.
        assertEquals(border(R.drawable.square_1), saved.getPixel(2, saved.getHeight() / 2));
        assertEquals(LEFT, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
    }

    // A save that fails is told, and no share screen opens.
    @Test
    public void failedSaveIsToldAndOpensNothing() throws Exception {
        Pictures.saveFails(activity, R.id.shareimagebutton);
    }

    // Back asks first: No keeps the editor, Yes closes it.
    @Test
    public void backAsksBeforeLeaving() {
        View exit = activity.findViewById(R.id.exit_layout);
        // Back shows the exit panel instead of finishing straight away.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        click(R.id.no);
        assertEquals(View.INVISIBLE, exit.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(R.id.yes);
        assertTrue(activity.isFinishing());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles after every click so work the click posts has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int photoPixel(int x) {
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bottom)).getDrawable()).getBitmap();
        return photo.getPixel(x, photo.getHeight() / 2);
    }

    private int frameEdgePixel() {
        Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.top)).getDrawable()).getBitmap();
        return frame.getPixel(2, frame.getHeight() / 2);
    }

    private Bitmap icon(int id) {
        return ((BitmapDrawable) ((ImageButton) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private int border(int frameId) {
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), frameId);
        return frame.getPixel(2, frame.getHeight() / 2);
    }

    /** The frame strip's highlight: the red transparent_red_bg shape. */
    private static boolean highlighted(View button) {
        // 0x66FF0000 is red at alpha 0x66 (about 40 %); any other background counts as not
        // highlighted.
        return button.getBackground() instanceof GradientDrawable
                && ((GradientDrawable) button.getBackground()).getColor().getDefaultColor() == 0x66FF0000;
    }

    private static int stickers(ViewGroup root) {
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof StickerView1) {
                count++;
            }
        }
        return count;
    }
}
