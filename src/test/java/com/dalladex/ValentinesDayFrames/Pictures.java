package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dalladex.ValentinesDayFrames.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Pictures the tests make themselves, and the device's parts they answer for: the media store
 * (the stand-in provider) and the gallery (a file Uri of a picture made here).
 */
final class Pictures {

    private Pictures() {
    }

    static void registerMediaStore() {
        // "media" is the MediaStore authority, so MediaStore.Images Uris reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A one-colour PNG file of width x height, as a gallery app hands it back. */
    static Uri file(Context context, int width, int height, int color) throws IOException {
        // Size and colour in the name keep different pictures apart; the same arguments overwrite
        // the same file.
        File file = new File(context.getCacheDir(), "picture_" + width + "x" + height + "_" + color + ".png");
        write(file, width, height, color);
        return Uri.fromFile(file);
    }

    /** Installs a camera app, so that the screens' capture requests resolve. */
    static void installCamera(Context context) {
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // IfNotPresent keeps a second call from adding the app twice.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit starts match only activities whose filter has the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
    }

    /** Writes a picture where the camera app would: through the request's output Uri. */
    static void cameraShot(Context context, Uri output, int color) throws IOException {
        // Fixed 300 x 200, so the shot is not square.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // Goes through the content resolver, so the output Uri must be one a provider can open for
        // writing.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A directory holding temp_img.png, as the crop screen hands it to the editors. */
    static String cropped(Context context, int width, int height, int color) throws IOException {
        File directory = new File(context.getCacheDir(), "cropped");
        // mkdirs returns false when the directory is already there; write then overwrites
        // temp_img.png.
        directory.mkdirs();
        write(new File(directory, "temp_img.png"), width, height, color);
        // A path, not a Uri: the editors look for temp_img.png inside it.
        return directory.getAbsolutePath();
    }

    static void write(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless (the quality 100 is ignored), so pixels read back exactly; the pixel
            // comparisons rely on that.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Bitmap read(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode; callers then fail on the null.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Taps an editor's Save, waits for its delayed save and returns the saved picture, checking
     * that the share screen opens with it and that it has the frame area's (rootRelative's) size.
     */
    static Bitmap saveAndShare(Activity activity) throws IOException {
        View root = activity.findViewById(R.id.rootRelative);
        activity.findViewById(R.id.shareimagebutton).performClick();
        // If the save delay exceeds 1000 ms of looper time, no share screen is started and share
        // is null.
        idle(1000);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals("frames", share.getStringExtra("category"));
        Bitmap saved = read(activity, Uri.parse(share.getStringExtra("imageToShare-uri")));
        // rootRelative must be laid out (the editor made visible) for this size to be non-zero.
        assertEquals(root.getWidth(), saved.getWidth());
        assertEquals(root.getHeight(), saved.getHeight());
        return saved;
    }

    /**
     * Taps a screen's Save (or Share) while the media store cannot make its Pictures folder (a
     * plain file stands there): the failure is told, the progress dialog closes and nothing opens.
     */
    static void saveFails(Activity activity, int saveId) throws IOException {
        // The media store keeps its files under filesDir/media; a plain file named Pictures there
        // makes the folder impossible to create.
        File media = new File(activity.getFilesDir(), "media");
        media.mkdirs();
        // createNewFile returns false if the file exists, so a second call in the same test is
        // harmless.
        new File(media, "Pictures").createNewFile();
        activity.findViewById(saveId).performClick();
        idle(1000);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The save must have shown a progress dialog; with none, getLatestDialog is null and this
        // throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A landscape editor asks for landscape (every 300 ms) while resumed, and not once paused. */
    static void landscapeOnlyWhileResumed(ActivityController<? extends Activity> controller)
            throws InterruptedException {
        Activity activity = controller.get();
        // Paused first, then forced to portrait: a timer still running would set landscape back
        // within 700 ms.
        controller.pause();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Real time, not looper time: 700 ms spans more than two 300 ms ticks.
        Thread.sleep(700);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        controller.resume();
        Thread.sleep(700);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /** Runs the main looper's tasks due within the next milliseconds (the screens' delayed work). */
    static void idle(long milliseconds) {
        // Moves the paused main looper's clock on by the given time and runs what falls due; 0
        // runs only what is already due.
        ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
    }
}
