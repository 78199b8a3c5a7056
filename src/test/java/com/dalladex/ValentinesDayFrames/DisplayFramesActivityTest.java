/*
 * Robolectric tests that drive the frame gallery screen the way a user would. open starts it with
 * the exact intent a MainActivity button sends. tapFrame, answerGallery and requestCamera tap grid
 * cells and buttons, then feed pick or capture results back through shadow activity results.
 * Assertions read view visibility, tab text colours, drawable resource ids and the next started
 * activity. The controller field holds the most recently opened screen, and the recreate test
 * depends on it. The @Before step empties FileProvider's static root cache so each test's own file
 * directories are used.
 */
package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DisplayFramesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Resolved once from app resources; textColor results are compared against these two values.
     */
    private final int selected = app.getColor(R.color.selected_color);
    private final int normal = app.getColor(R.color.default_color);
    /**
     * open overwrites this field, so it always refers to the latest DisplayFramesActivity built in
     * the current test.
     */
    private ActivityController<DisplayFramesActivity> controller;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the first test's external-files root in a static cache; each
        // Robolectric test has its own directories, so the cache is emptied before each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it. If the field name is absent from the
        // FileProvider in use, getDeclaredField throws and every test fails in setup.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // Frame gallery: single shows 10 square frames, the tabs switch to 10 portrait / 30 landscape
    // and highlight the tapped tab; dual shows 10 frames and no tab row.
    @Test
    public void tabsSwitchTheFramesAndDualHasNoTabs() {
        // Square is the starting tab, so the first cell shows square1 and the Square label starts
        // out highlighted.
        DisplayFramesActivity frames = open(R.id.photo_frames);
        GridView grid = frames.findViewById(R.id.gridview);
        assertEquals(10, grid.getCount());
        assertEquals(R.drawable.square1, frameShown(grid, 0));
        assertEquals(selected, textColor(frames, R.id.square));

        frames.findViewById(R.id.portrait).performClick();
        assertEquals(10, grid.getCount());
        assertEquals(R.drawable.portrait1, frameShown(grid, 0));
        assertEquals(selected, textColor(frames, R.id.portrait));
        assertEquals(normal, textColor(frames, R.id.square));

        frames.findViewById(R.id.landscape).performClick();
        assertEquals(30, grid.getCount());
        // Index 1 is checked here, so the expected drawable is landscape2 rather than landscape1.
        assertEquals(R.drawable.landscape2, frameShown(grid, 1));
        assertEquals(selected, textColor(frames, R.id.landscape));
        assertEquals(normal, textColor(frames, R.id.portrait));

        DisplayFramesActivity dual = open(R.id.dual_frames);
        GridView dualGrid = dual.findViewById(R.id.gridview);
        assertEquals(10, dualGrid.getCount());
        assertEquals(R.drawable.dual1, frameShown(dualGrid, 0));
        // Dual hides the tab row with INVISIBLE, not GONE, so that exact value is asserted.
        assertEquals(View.INVISIBLE, dual.findViewById(R.id.linear_single).getVisibility());
    }

    // Photo in and crop: a gallery photo and a camera shot (through the FileProvider) open the crop
    // view; back closes the chooser, then the crop view, and only then leaves.
    @Test
    public void galleryAndCameraPhotosOpenTheCropViewAndBackClosesOverlaysFirst() throws Exception {
        DisplayFramesActivity frames = open(R.id.photo_frames);
        View chooser = frames.findViewById(R.id.rel_c_g);
        View crop = frames.findViewById(R.id.Crop_Activity);
        // Tapping a single frame first shows the camera/gallery chooser rather than starting
        // anything.
        tapFrame(frames, 0);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // Back with the chooser up only hides it; the activity must keep running.
        frames.onBackPressed();
        assertEquals(View.INVISIBLE, chooser.getVisibility());
        assertFalse(frames.isFinishing());

        // answerGallery taps a frame again, so the chooser reappears and must be hidden once the
        // crop view opens.
        answerGallery(frames, 0, Pictures.file(app, 300, 200, Color.RED));
        assertEquals(View.VISIBLE, crop.getVisibility());
        assertEquals(View.INVISIBLE, chooser.getVisibility());
        frames.onBackPressed();
        assertEquals(View.INVISIBLE, crop.getVisibility());
        assertFalse(frames.isFinishing());

        Intent camera = requestCamera(frames);
        // The shot goes to this FileProvider Uri, and the result below carries null data, so the
        // screen must find the picture through the Uri it sent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalladex.ValentinesDayFrames.fileprovider", output.getAuthority());
        Pictures.cameraShot(app, output, Color.BLUE);
        shadowOf(frames).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, crop.getVisibility());

        // The first back closes the crop view; only the second finishes the activity.
        frames.onBackPressed();
        frames.onBackPressed();
        assertTrue(frames.isFinishing());
    }

    // Rule: a picture too thin to crop (2000x40 shrinks to under 10 px high) gives a toast, no crop view.
    @Test
    public void thinGalleryPictureIsIncompatible() throws Exception {
        DisplayFramesActivity frames = open(R.id.photo_frames);
        answerGallery(frames, 0, Pictures.file(app, 2000, 40, Color.RED));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, frames.findViewById(R.id.Crop_Activity).getVisibility());
    }

    // Done -> editor: square and portrait open DpActivity (portrait sized taller than wide), landscape
    // opens ImageEditor, each with the cropped photo; a dual frame opens DualFramesActivity.
    @Test
    public void doneOpensTheEditorOfTheFrameShape() throws Exception {
        // Cell index 1 arrives in the editor as position 2, and the dual check below gives index 3
        // as position 4: positions are one-based.
        Intent square = cropAndDone(0);
        assertEquals(DpActivity.class.getName(), square.getComponent().getClassName());
        assertEquals("square", square.getStringExtra("sub_cat_name"));
        assertEquals("frames", square.getStringExtra("category"));
        assertEquals(2, square.getIntExtra("position", 0));
        // image_Uri holds a directory path, not a Uri string; the cropped picture is temp_img.png
        // inside it.
        Bitmap cropped = BitmapFactory.decodeFile(new File(square.getStringExtra("image_Uri"), "temp_img.png").getPath());
        // The source photo is solid red, so any cropped region must be red at its centre.
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));

        Intent portrait = cropAndDone(R.id.portrait);
        assertEquals(DpActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals("portrait", portrait.getStringExtra("sub_cat_name"));
        // The portrait intent is actually launched so its frame area size can be measured.
        DpActivity editor = Robolectric.buildActivity(DpActivity.class, portrait).setup().get();
        ViewGroup.LayoutParams root = editor.findViewById(R.id.rootRelative).getLayoutParams();
        assertTrue(root.height > root.width);

        Intent landscape = cropAndDone(R.id.landscape);
        assertEquals(ImageEditor.class.getName(), landscape.getComponent().getClassName());
        assertTrue(new File(landscape.getStringExtra("image_Uri"), "temp_img.png").exists());

        DisplayFramesActivity dual = open(R.id.dual_frames);
        // A dual frame tap goes straight to the editor: the next started activity is read with no
        // chooser or crop step.
        tapFrame(dual, 3);
        Intent dualEditor = shadowOf(dual).getNextStartedActivity();
        assertEquals(DualFramesActivity.class.getName(), dualEditor.getComponent().getClassName());
        assertEquals(4, dualEditor.getIntExtra("position", 0));
    }

    // Rule (fixed slip): tapping a frame keeps the Square tab highlighted and resets the crop shape
    // to Free size.
    @Test
    public void tappingAFrameKeepsTheTabAndResetsTheCropShape() {
        DisplayFramesActivity frames = open(R.id.photo_frames);
        // Square crop is chosen first, so the later tap has something to reset.
        frames.findViewById(R.id.square_crop).performClick();
        tapFrame(frames, 0);
        assertEquals(selected, textColor(frames, R.id.square));
        assertEquals(normal, textColor(frames, R.id.square_crop));
        assertEquals(selected, textColor(frames, R.id.free_size));
    }

    // Rule (fixed slip): the camera's output Uri survives a recreate while the camera is open.
    @Test
    public void cameraShotArrivesAfterRecreate() throws Exception {
        DisplayFramesActivity frames = open(R.id.photo_frames);
        Intent camera = requestCamera(frames);
        Pictures.cameraShot(app, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.BLUE);
        // assertNotSame proves a new instance. The old capture request is delivered to it, so the
        // output Uri must come back from saved state.
        DisplayFramesActivity recreated = controller.recreate().get();
        assertNotSame(frames, recreated);
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.Crop_Activity).getVisibility());
        Pictures.idle(0);
        // cropImageView is read directly from the activity field; the camera shot is solid blue,
        // so its centre must be blue.
        Bitmap shown = recreated.cropImageView.getCroppedImage();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** DisplayFramesActivity started with the intent MainActivity's button sends. */
    private DisplayFramesActivity open(int button) {
        // A real MainActivity is clicked so the extras match what the app sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The controller is kept in the field, where cameraShotArrivesAfterRecreate uses it to
        // recreate this screen.
        controller = Robolectric.buildActivity(DisplayFramesActivity.class, shadowOf(main).getNextStartedActivity());
        controller.setup();
        Pictures.idle(0);
        return controller.get();
    }

    private static void tapFrame(DisplayFramesActivity frames, int index) {
        Pictures.idle(0);
        GridView grid = frames.findViewById(R.id.gridview);
        // getChildAt counts only attached children, so index must be a cell currently laid out.
        // The click goes to the img_frame view inside the cell.
        grid.getChildAt(index).findViewById(R.id.img_frame).performClick();
    }

    private void answerGallery(DisplayFramesActivity frames, int cell, Uri picture) {
        tapFrame(frames, cell);
        frames.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(frames).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture travels as the result intent's data Uri, as from a gallery app.
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Installs a camera app, taps a frame and the camera button; returns the capture request. */
    private Intent requestCamera(DisplayFramesActivity frames) {
        // The camera app is installed before the tap so the capture request can start;
        // assertNotNull reports when none was started.
        Pictures.installCamera(app);
        tapFrame(frames, 0);
        frames.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(frames).getNextStartedActivity();
        assertNotNull("no camera request", capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return capture;
    }

    /** A red gallery photo cropped for the second frame of a tab (0 = Square); returns the editor's intent. */
    private Intent cropAndDone(int tab) throws Exception {
        DisplayFramesActivity frames = open(R.id.photo_frames);
        if (tab != 0) {
            // Tab 0 means stay on Square, which needs no click.
            frames.findViewById(tab).performClick();
        }
        answerGallery(frames, 1, Pictures.file(app, 300, 200, Color.RED));
        Pictures.idle(0);
        frames.findViewById(R.id.done).performClick();
        Pictures.idle(500);
        // getNextStartedActivity returns null if Done started nothing, and callers then fail when
        // reading the component.
        Intent editor = shadowOf(frames).getNextStartedActivity();
        return editor;
    }

    private static int frameShown(GridView grid, int index) {
        Pictures.idle(0);
        ImageView frame = grid.getChildAt(index).findViewById(R.id.img_frame);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(frame.getDrawable()).getCreatedFromResId();
    }

    private static int textColor(Activity activity, int id) {
        // getCurrentTextColor gives the colour for the view's current state, which is how the
        // highlighted tab is detected.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }
}
