/*
 * Robolectric tests drive the dual editor, under landscape qualifiers, by tapping its views and
 * idling the main looper after each tap so posted work runs before any assertion. Photos reach the
 * slots when the test answers the editor's started activities with receiveResult: the gallery
 * pick, the effects screen and the camera. Results are checked by reading pixels from the bitmaps
 * the slot ImageViews show, or from the saved bitmap. setUp builds a fresh activity for each test.
 * The controller is kept so a test can recreate or pause the activity; after a recreate, dual must
 * be pointed at the new instance.
 */
package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The dual editor (DualFramesActivity), started as the frame gallery starts it, with EffectsActivity for one photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DualFramesActivityTest {

    /**
     * Two distinct solid colours, so one pixel tells which picture a slot shows, or which half of
     * the two-colour picture. The checks compare exact ARGB values.
     */
    private static final int LEFT = Color.rgb(200, 40, 40);
    private static final int RIGHT = Color.rgb(40, 40, 200);

    private Context context;
    /**
     * Kept beside dual because the camera test recreates the activity through it and the landscape
     * test drives its lifecycle.
     */
    private ActivityController<DualFramesActivity> controller;
    private DualFramesActivity dual;

    @Before
    public void setUp() {
        Pictures.registerMediaStore();
        context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, DualFramesActivity.class)
                .putExtra("category", "frames")
                .putExtra("position", 1);
        // setup().visible() creates, starts and resumes the activity and attaches it to a window,
        // so views are laid out and have real widths for the frame strip test to compare.
        controller = Robolectric.buildActivity(DualFramesActivity.class, intent).setup().visible();
        dual = controller.get();
        idle();
    }

    // Replace: each slot's chooser asks the gallery, and the picture answered shows in that slot.
    @Test
    public void replacePutsGalleryPicturesIntoSlots() throws Exception {
        galleryPicture(R.id.left_image, Pictures.file(context, 100, 100, LEFT));
        // Once the gallery answer arrives, the camera/gallery chooser is hidden again.
        assertEquals(View.INVISIBLE, dual.findViewById(R.id.rel_c_g).getVisibility());
        assertEquals(LEFT, slotPixel(R.id.img1, 0.5f));

        // Filling the right slot is followed by a second check of the left slot, showing that it
        // stays untouched.
        galleryPicture(R.id.right_image, Pictures.file(context, 100, 100, RIGHT));
        assertEquals(RIGHT, slotPixel(R.id.img2, 0.5f));
        assertEquals(LEFT, slotPixel(R.id.img1, 0.5f));
    }

    // Effects and Flip on an empty slot say "Please add image"; Flip on a photo mirrors it.
    @Test
    public void flipMirrorsPhotoAndEmptySlotAsksForImage() throws Exception {
        click(R.id.Photo);
        click(R.id.left_image);
        assertEquals("Please add image", ShadowToast.getTextOfLatestToast());
        click(R.id.flipview);
        click(R.id.left_image);
        // A count of 2 proves the Flip tap raised its own toast, rather than the Effects toast
        // being read a second time.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please add image", ShadowToast.getTextOfLatestToast());

        galleryPicture(R.id.left_image, twoColourPicture());
        // The picture's columns 0-49 are LEFT. At 0.25 the sample is column 25 of the shown
        // bitmap, so the unflipped slot gives LEFT.
        assertEquals(LEFT, slotPixel(R.id.img1, 0.25f));
        click(R.id.flipview);
        click(R.id.left_image);
        // After the mirror, column 25 shows what was at column 74, which is RIGHT. Column 75 shows
        // old column 24, which is LEFT.
        assertEquals(RIGHT, slotPixel(R.id.img1, 0.25f));
        assertEquals(LEFT, slotPixel(R.id.img1, 0.75f));
    }

    // Effects: the left photo goes through EffectsActivity and comes back with the effect.
    @Test
    public void effectsRoundTripChangesLeftPhoto() throws Exception {
        galleryPicture(R.id.left_image, Pictures.file(context, 100, 100, LEFT));
        click(R.id.Photo);
        click(R.id.left_image);
        Pictures.idle(1000);
        // Removes the pending request so its intent can start a real EffectsActivity, and can
        // later be echoed back in receiveResult to match the request.
        ShadowActivity.IntentForResult request = shadowOf(dual).getNextStartedActivityForResult();
        assertEquals(EffectsActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric does not launch the target screen, so the test builds EffectsActivity from
        // the same intent, standing in for the system.
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, request.intent).setup().visible().get();
        effects.findViewById(R.id.Filter5).performClick();
        // The source is one solid colour, so this single pixel stands for the whole effected
        // picture and is compared later with the slot's centre.
        int effected = ((BitmapDrawable) ((ImageView) effects.findViewById(R.id.imageview)).getDrawable()).getBitmap().getPixel(10, 10);
        assertNotEquals(LEFT, effected);
        effects.findViewById(R.id.done).performClick();
        Pictures.idle(1000);
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());
        Intent result = shadowOf(effects).getResultIntent();
        // The extra names a directory, not a file. The effected picture must sit inside it as
        // temp_img.png.
        assertTrue(new File(result.getStringExtra("effects_image_uri"), "temp_img.png").isFile());

        // Delivers the effects screen's own result intent to the editor, as the system would on
        // return.
        shadowOf(dual).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(effected, slotPixel(R.id.img1, 0.5f));
    }

    // Frame strip: another dual frame re-lays the slots (side by side -> stacked) and keeps the photo.
    @Test
    public void frameStripReLaysFrameAndKeepsPhoto() throws Exception {
        galleryPicture(R.id.left_image, Pictures.file(context, 100, 100, LEFT));
        View root = dual.findViewById(R.id.rootRelative);
        // Before the frame changes, the slot is narrower than two thirds of the root, which marks
        // the side-by-side layout.
        assertTrue(dual.findViewById(R.id.img1).getWidth() < root.getWidth() * 2 / 3);

        click(R.id.selectsuitbutton);
        ((ViewGroup) dual.findViewById(R.id.linear_images)).getChildAt(1).performClick();
        idle();
        ImageView img1 = dual.findViewById(R.id.img1);
        // With the second frame in the strip, the slot spans the root's full width, which marks
        // the stacked layout.
        assertEquals(root.getWidth(), img1.getWidth());
        assertEquals(View.VISIBLE, img1.getVisibility());
        assertEquals(LEFT, slotPixel(R.id.img1, 0.5f));
    }

    // Stickers: at most 10, the 11th gives a toast; another frame takes them away and lets new ones in.
    @Test
    public void stickersStopAtTen() {
        click(R.id.sticker);
        ViewGroup buttons = dual.findViewById(R.id.linear);
        ViewGroup root = dual.findViewById(R.id.rootRelative);
        // Eleven taps on the first eleven sticker buttons. Only the eleventh goes past the limit,
        // so exactly one toast is expected.
        for (int i = 0; i < 11; i++) {
            buttons.getChildAt(i).performClick();
        }
        assertEquals(10, stickers(root));
        assertEquals("Please remove some stickers to add more stickers", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        click(R.id.selectsuitbutton);
        ((ViewGroup) dual.findViewById(R.id.linear_images)).getChildAt(1).performClick();
        // Choosing another frame removes every sticker from rootRelative.
        assertEquals(0, stickers(root));
        buttons.getChildAt(0).performClick();
        assertEquals(1, stickers(root));
        // The toast count is unchanged after the new sticker, so the limit starts again from zero
        // after the frame change.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Save: the dual frame with its photo goes into the media store as a PNG and the share screen opens.
    @Test
    public void saveWritesFramedPhotosAndOpensShareScreen() throws Exception {
        galleryPicture(R.id.left_image, Pictures.file(context, 100, 100, LEFT));
        Bitmap saved = Pictures.saveAndShare(dual);
        // A quarter of the way across, halfway down, the saved image shows the left photo.
        assertEquals(LEFT, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        Bitmap frame = BitmapFactory.decodeResource(dual.getResources(), R.drawable.dual_1);
        // The frame and the saved image are sampled at the same relative position, their centres,
        // so their sizes need not match.
        assertEquals(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    // A save that fails is told, and no share screen opens.
    @Test
    public void failedSaveIsToldAndOpensNothing() throws Exception {
        Pictures.saveFails(dual, R.id.shareimagebutton);
    }

    // Landscape is asked for while the editor is resumed, and no longer once it pauses.
    @Test
    public void landscapeTimerStopsOnPause() throws Exception {
        Pictures.landscapeOnlyWhileResumed(controller);
    }

    // Camera: the photo's Uri and slot survive a recreate while the camera app is open.
    @Test
    public void cameraPhotoArrivesAfterRecreate() throws Exception {
        Pictures.installCamera(context);
        click(R.id.replace);
        click(R.id.left_image);
        click(R.id.camera);
        // The camera intent carries the output Uri in EXTRA_OUTPUT. The shot is written there
        // before the recreate.
        Intent camera = shadowOf(dual).getNextStartedActivity();
        Pictures.cameraShot(context, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), LEFT);
        // The old instance is gone after this, so the result goes to the new one with null data.
        // The Uri and the slot must come from the new instance's own state.
        dual = controller.recreate().get();
        shadowOf(dual).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(LEFT, slotPixel(R.id.img1, 0.5f));
    }

    /** Chooses the slot in Replace mode, then Gallery, and answers the gallery with the picture. */
    private void galleryPicture(int slot, Uri picture) {
        // Replace is clicked only while the chooser row is hidden, so a second call in the same
        // test does not press it again.
        if (dual.findViewById(R.id.linear_l_r).getVisibility() != View.VISIBLE) {
            click(R.id.replace);
        }
        click(slot);
        assertEquals(View.VISIBLE, dual.findViewById(R.id.rel_c_g).getVisibility());
        click(R.id.gallery);
        Intent pick = shadowOf(dual).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer carries the picture only as the intent's data Uri.
        shadowOf(dual).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /**
     * Builds a 100x100 picture whose columns 0-49 are LEFT and 50-99 are RIGHT. It is saved as a
     * PNG at quality 100, which is lossless, so the exact colours survive.
     */
    private Uri twoColourPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, x < 50 ? LEFT : RIGHT);
            }
        }
        // Uses the same name on every call, so a second call overwrites the file.
        File file = new File(context.getCacheDir(), "two_colours.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The pixel at the given fraction of the width, half way down, of the slot's photo. */
    private int slotPixel(int slotId, float across) {
        ImageView slot = dual.findViewById(slotId);
        // The slot must be visible. The cast below fails if the slot holds anything but a
        // BitmapDrawable.
        assertEquals(View.VISIBLE, slot.getVisibility());
        Bitmap photo = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // The x coordinate is the truncated fraction of the width: for width 100, 0.25 gives 25
        // and 0.5 gives 50. A fraction of 1.0 would fall outside the bitmap.
        return photo.getPixel((int) (photo.getWidth() * across), photo.getHeight() / 2);
    }

    private void click(int id) {
        dual.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs every task already posted to the main looper, such as work the editor posts after a tap
     * or a result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts only the direct children of root that are StickerView1; nested views are not
     * searched.
     */
    private static int stickers(ViewGroup root) {
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            count += root.getChildAt(i) instanceof StickerView1 ? 1 : 0;
        }
        return count;
    }
}
