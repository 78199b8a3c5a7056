/*
 * Clicks each of MainActivity's five buttons in turn and checks the intent it starts: the target
 * screen and the string and int extras it carries. The click helper reads the last started intent
 * from the activity's shadow after each tap.
 */
package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Each of the five buttons opens its screen with the extras that screen reads.
    @Test
    public void buttonsOpenTheirScreensWithTheirExtras() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent frames = click(main, R.id.photo_frames);
        assertEquals(DisplayFramesActivity.class.getName(), frames.getComponent().getClassName());
        assertEquals("frames", frames.getStringExtra("cat_name"));
        assertEquals("single", frames.getStringExtra("frame_type"));

        Intent dual = click(main, R.id.dual_frames);
        assertEquals(DisplayFramesActivity.class.getName(), dual.getComponent().getClassName());
        assertEquals("dual", dual.getStringExtra("cat_name"));
        assertEquals("dual", dual.getStringExtra("frame_type"));

        // Rows line up with buttons by index. The GIFs row expects a null name, and getStringExtra
        // returns null for an absent extra, so that row passes whether the name is put as null or
        // left out.
        String[][] greetings = {{"images", "greet"}, {"images", "image"}, {"gif", null}};
        int[] buttons = {R.id.greetings, R.id.images, R.id.gifs};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(main, buttons[i]);
            assertEquals(GreetingsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(greetings[i][0], intent.getStringExtra("category"));
            assertEquals(greetings[i][1], intent.getStringExtra("name"));
            // The default 0 makes a missing "value" extra fail the check instead of passing.
            assertEquals(1, intent.getIntExtra("value", 0));
        }
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null if the tap started nothing, which makes the caller fail at getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
