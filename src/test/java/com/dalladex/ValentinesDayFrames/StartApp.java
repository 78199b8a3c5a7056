/*
 * Starts the app on Robolectric without asserting anything. It draws MainActivity's whole window
 * to target/start-screen.png and prints the activity class. It then prints the text of every
 * clickable TextView, found by a depth-first walk of the view tree.
 */
package com.dalladex.ValentinesDayFrames;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalladex.ValentinesDayFrames.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric is the host. It starts MainActivity, lays it out, saves a
 * picture of its window to target/start-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        View window = controller.get().getWindow().getDecorView();
        // The decor view has a size only after setup().visible() has laid it out; a zero width or
        // height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + controller.get().getClass().getName());
        printButtons(window);
    }

    private static void printButtons(View view) {
        // Button is a TextView subclass, so buttons match here. A clickable TextView is printed
        // and not searched further, while non-clickable TextViews that are not ViewGroups are
        // skipped.
        if (view instanceof TextView && view.isClickable()) {
            System.out.println("  button: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
