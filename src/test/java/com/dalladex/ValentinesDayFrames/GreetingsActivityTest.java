/*
 * Robolectric tests that GreetingsActivity shows the chosen greeting and that its Share button
 * saves the card and hands it to ShareImage. Each test builds the activity through open with the
 * extras MainActivity sends. It then taps Share through share, which runs the main looper's
 * delayed work and checks the started intent. The saved picture or GIF is read back through the
 * content resolver from the intent's "imageToShare-uri" extra, and compared pixel by pixel with
 * pixels or byte by byte with bytes.
 */
package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GreetingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers MediaStoreProvider under the "media" authority before each test, so that the
        // activity's saves and Pictures.read both go through the same provider.
        Pictures.registerMediaStore();
    }

    // Greetings: greet_1 is shown; Share saves exactly the shown card as a PNG and opens the share screen.
    @Test
    public void shareSavesTheShownGreetingAndOpensTheShareScreen() throws Exception {
        GreetingsActivity greetings = open("images", "greet");
        Bitmap shown = ((BitmapDrawable) ((ImageView) greetings.findViewById(R.id.greeting)).getDrawable()).getBitmap();
        Bitmap greet1 = BitmapFactory.decodeResource(app.getResources(), R.drawable.greet_1);
        // The expected picture is greet_1 scaled with filtering to the shown bitmap's size, so the
        // check holds at whatever size the activity decodes the card.
        assertArrayEquals(pixels(Bitmap.createScaledBitmap(greet1, shown.getWidth(), shown.getHeight(), true)),
                pixels(shown));

        Intent share = share(greetings, "images");
        Bitmap saved = Pictures.read(app, Uri.parse(share.getStringExtra("imageToShare-uri")));
        View card = greetings.findViewById(R.id.rel);
        // The saved picture must have the size of the card view (R.id.rel). Because the next line
        // compares pixel arrays, the shown bitmap must also have that many pixels.
        assertEquals(card.getWidth(), saved.getWidth());
        assertEquals(card.getHeight(), saved.getHeight());
        assertArrayEquals(pixels(shown), pixels(saved));
    }

    // Greetings GIF: Share copies the asset gif_1.gif byte for byte and shares it as a GIF.
    @Test
    public void shareCopiesTheGifAsset() throws Exception {
        // The gif category is opened with a null name, matching what MainActivityTest expects the
        // GIFs button to send.
        Intent share = share(open("gif", null), "gif");
        Uri saved = Uri.parse(share.getStringExtra("imageToShare-uri"));
        assertArrayEquals(bytes(app.getAssets().open("gif_1.gif")),
                bytes(app.getContentResolver().openInputStream(saved)));
    }

    // A share whose save fails (a picture or a GIF) is told, and no share screen opens.
    @Test
    public void failedSaveIsToldAndOpensNothing() throws Exception {
        // Each call first makes files/media/Pictures a plain file so the save cannot succeed. It
        // then asserts the "Image not saved" toast, a closed progress dialog and no started
        // activity, once for a picture and once for a GIF.
        Pictures.saveFails(open("images", "greet"), R.id.share);
        Pictures.saveFails(open("gif", null), R.id.share);
    }

    private GreetingsActivity open(String category, String name) {
        Intent intent = new Intent(app, GreetingsActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("name", name);
        intent.putExtra("value", 1);
        GreetingsActivity greetings = Robolectric.buildActivity(GreetingsActivity.class, intent).setup().get();
        // idle(0) runs only the tasks already due, so work the activity posts during setup has
        // finished before the test reads its views.
        Pictures.idle(0);
        return greetings;
    }

    private static Intent share(GreetingsActivity greetings, String category) {
        greetings.findViewById(R.id.share).performClick();
        // Advances the main looper by 1000 ms so that a save posted with a delay has run before
        // the started activity is read.
        Pictures.idle(1000);
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started since the last call.
        Intent share = shadowOf(greetings).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals(category, share.getStringExtra("category"));
        return share;
    }

    private static int[] pixels(Bitmap bitmap) {
        // One int per pixel with the row stride equal to the width, so a 100 x 50 bitmap gives
        // 5000 entries in row order.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        // try-with-resources closes the given stream even when reading fails. transferTo copies
        // until end of stream.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }
}
