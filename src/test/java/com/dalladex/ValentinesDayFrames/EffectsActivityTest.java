/*
 * Tests the effects screen on a solid one-colour picture, reading pixel (10, 10) of the bitmap its
 * imageview shows. One test applies an effect, returns to no effect, presses Done, then decodes
 * temp_img.png from the directory in the result's effects_image_uri. The other walks the exit
 * confirmation through both the back key and the back button.
 */
package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The effects screen (EffectsActivity). Its Done contract with the dual editor (effect, RESULT_OK,
 * effects_image_uri) is checked in DualFramesActivityTest; here: taking an effect back, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    /**
     * A single colour, so any changed channel at one pixel shows that an effect was applied.
     */
    private static final int PHOTO = Color.rgb(60, 160, 90);

    private EffectsActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The picture path is passed under the extra key image_uri.
        Intent intent = new Intent(context, EffectsActivity.class)
                .putExtra("image_uri", Pictures.cropped(context, 100, 100, PHOTO));
        activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().visible().get();
    }

    // An effect changes the picture; Filter1 (no effect) shows the original again, and Done saves it.
    @Test
    public void noEffectAfterAnEffectShowsAndSavesOriginal() {
        activity.findViewById(R.id.Filter13).performClick();
        assertNotEquals(PHOTO, shownPixel());
        activity.findViewById(R.id.Filter1).performClick();
        // Exact equality shows that Filter1 restores the original pixels rather than applying an
        // effect of its own.
        assertEquals(PHOTO, shownPixel());
        activity.findViewById(R.id.done).performClick();
        Pictures.idle(1000);
        String saved = shadowOf(activity).getResultIntent().getStringExtra("effects_image_uri");
        // The saved file must keep the original colour, proving Done stores the no-effect picture.
        assertEquals(PHOTO, BitmapFactory.decodeFile(new File(saved, "temp_img.png").getPath()).getPixel(10, 10));
    }

    // Back (key and button) asks first: No keeps the screen, Yes closes it.
    @Test
    public void backAsksBeforeLeaving() {
        View exit = activity.findViewById(R.id.exit_layout);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        activity.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        assertFalse(activity.isFinishing());

        // The on-screen back button opens the same exit layout as the back key.
        activity.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, exit.getVisibility());
        activity.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the shown bitmap, not the file on disk, so it reflects the effect currently on screen.
     */
    private int shownPixel() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getBitmap().getPixel(10, 10);
    }
}
