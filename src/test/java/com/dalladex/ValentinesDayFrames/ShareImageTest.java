package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Pictures.registerMediaStore();
        // Glide is a process-wide singleton: forget an earlier test's application and cached
        // pictures (every test's first media store row is .../media/1).
        Glide.tearDown();
    }

    // Share screen: shows the saved picture, not an earlier one, and hands it to the share sheet as a
    // readable PNG stream (category gif: as image/gif).
    @Test
    public void showsAndSharesTheSavedPicture() throws Exception {
        // Red is saved first so an earlier or cached picture would show red, not blue.
        save(Color.RED);
        Uri uri = save(Color.BLUE);

        ShareImage share = open(uri, "images");
        Drawable shown = ((ImageView) share.findViewById(R.id.shared_image)).getDrawable();
        assertNotNull("Glide showed nothing", shown);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // The picture is one colour, so the centre is blue whatever scaling Glide applies.
        assertEquals(Color.BLUE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        Intent send = shareIntent(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", send.getType());
        // Only the read grant is masked out; other flags may also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION,
                send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Same PNG, opened as category gif: the type follows the category, not the file.
        assertEquals("image/gif", shareIntent(open(uri, "gif")).getType());
    }

    /** A one-colour PNG written through the media store, as the screens save their pictures. */
    private Uri save(int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "saved.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // Each test's first insert is row 1, which is why Glide's cache is torn down in setUp.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private ShareImage open(Uri uri, String category) {
        Intent intent = new Intent(app, ShareImage.class);
        intent.putExtra("imageToShare-uri", uri.toString());
        intent.putExtra("category", category);
        ShareImage share = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        ImageView image = share.findViewById(R.id.shared_image);
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Runs what setup posted before waiting for Glide.
        looper.idle();
        // Glide decodes on its own threads and posts the picture to the main looper: wait for that post.
        for (int i = 0; i < 10 && image.getDrawable() == null; i++) {
            // Waits up to 1000 ms for a message from Glide's threads; ten rounds cap the wait at
            // about 10 s, after which the caller's assertNotNull reports it.
            looper.poll(1000);
            looper.idle();
        }
        return share;
    }

    private static Intent shareIntent(ShareImage share) {
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
