package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Stickers in the square editor: placed from the sticker strip, then touched as a user does. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private DpActivity activity;
    private ViewGroup root;
    /**
     * Event time only grows, so every event and gesture comes after the last.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, DpActivity.class)
                .putExtra("image_Uri", Pictures.cropped(context, 320, 320, Color.GREEN))
                .putExtra("category", "frames")
                .putExtra("sub_cat_name", "square")
                .putExtra("position", 1);
        activity = Robolectric.buildActivity(DpActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // spot gives sticker coordinates in the sticker view's own space, and gestures on root use
        // the same numbers, so the test takes the two spaces to coincide.
        root = activity.findViewById(R.id.rootRelative);
    }

    // Touch on a sticker selects it, a drag moves it, the corner control scales and turns it about its centre.
    @Test
    public void touchSelectsMovesScalesAndTurnsSticker() {
        View first = addSticker(1);
        float[] start = spot(first, colour(1));
        // Drag from (160, 160) to (100, 120): the sticker must move by (-60, -40).
        gesture(root, new float[] {160, 160}, new float[] {130, 140}, new float[] {100, 120});
        float[] moved = spot(first, colour(1));
        assertEquals(start[0] - 60, moved[0], 1f);
        assertEquals(start[1] - 40, moved[1], 1f);

        View second = addSticker(0);
        // Blue marks the selection controls: the new sticker has them, the first has none (count
        // 0).
        assertEquals(0f, spot(first, Color.BLUE)[2], 0f);
        assertTrue(spot(second, Color.BLUE)[2] > 0);
        // A point on the moved sticker only: the one on top does not take it, the moved one is selected.
        gesture(root, new float[] {40, 100});
        assertTrue(spot(first, Color.BLUE)[2] > 0);
        assertEquals(0f, spot(second, Color.BLUE)[2], 0f);

        // Select the heart again, then turn its corner control (bottom right) a quarter clockwise
        // about the centre (160, 160) while pulling it out to one and a half times the distance.
        gesture(root, new float[] {220, 220});
        float[] control = spot(second, Color.BLUE);
        // The corner control is 80√2 from the centre (160, 160), the start radius of the path
        // below.
        assertEquals(240, control[0], 1f);
        assertEquals(240, control[1], 1f);
        float[] before = spot(second, colour(0));
        float[] path = new float[12];
        // Six points from 45° to 135° in 18° steps, radius growing 10% a step up to 1.5 times;
        // screen y grows downward, so rising angles turn clockwise. End: 120√2 at 135° gives (40,
        // 280).
        for (int i = 0; i < 6; i++) {
            double angle = Math.toRadians(45 + 18 * i);
            double radius = 80 * Math.sqrt(2) * (1 + 0.1 * i);
            path[2 * i] = 160 + (float) (radius * Math.cos(angle));
            path[2 * i + 1] = 160 + (float) (radius * Math.sin(angle));
        }
        gesture(root, pairs(path));
        float[] after = spot(second, colour(0));
        // Area grows by 1.5 squared; the heart's heavy top turns to the right of the centre.
        assertEquals(2.25f, after[2] / before[2], 0.1f);
        // A quarter turn clockwise maps an offset (dx, dy) to (-dy, dx), scaled by 1.5: 10 above
        // the centre ends 15 to its right.
        assertEquals(160 + (160 - before[1]) * 1.5f, after[0], 1f);
        assertEquals(160 + (before[0] - 160) * 1.5f, after[1], 1f);
        control = spot(second, Color.BLUE);
        assertEquals(40, control[0], 1f);
        assertEquals(280, control[1], 1f);
    }

    // At most nine stickers; the delete control removes one and frees a place; touches beside stickers reach the photo.
    @Test
    public void deleteFreesPlaceAndTouchesBesideStickersReachPhoto() {
        for (int i = 0; i < 9; i++) {
            addSticker(i);
        }
        // The last child is the sticker added last, which stays selected and shows its delete
        // control.
        View top = root.getChildAt(root.getChildCount() - 1);
        activity.findViewById(R.id.sticker).performClick();
        activity.findViewById(R.id.scrollView_stickers).findViewWithTag(9).performClick();
        assertEquals("Please remove some stickers to add more", ShadowToast.getTextOfLatestToast());
        // Nine stickers plus two other children of rootRelative; the refused tenth added none.
        assertEquals(11, root.getChildCount());

        // Red marks the delete control of the selected sticker.
        float[] delete = spot(top, Color.RED);
        gesture(root, new float[] {delete[0], delete[1]});
        assertEquals(-1, root.indexOfChild(top));
        // Cleared so an older toast cannot pass for one from the next add.
        ShadowToast.reset();
        View again = addSticker(9);
        assertNull(ShadowToast.getLatestToast());
        // One sticker removed and one added, so the count is back to 11.
        assertEquals(11, root.getChildCount());

        // Beside the stickers: the sticker view does not take the touch, the photo under it moves.
        MotionEvent down = event(MotionEvent.ACTION_DOWN, 20, 300);
        // false means the sticker view declined the down, so root passes it on to the photo.
        assertFalse(again.dispatchTouchEvent(down));
        ImageView photo = activity.findViewById(R.id.bottom);
        float[] centre = {160, 160};
        // Where the photo's centre (160, 160 of the 320 x 320 bitmap) is drawn before the drag.
        photo.getImageMatrix().mapPoints(centre);
        gesture(root, new float[] {20, 300}, new float[] {35, 305}, new float[] {50, 310});
        Matrix matrix = photo.getImageMatrix();
        float[] now = {160, 160};
        matrix.mapPoints(now);
        // The drag moves by (30, 10); a tight tolerance, since the photo should only be
        // translated.
        assertEquals(centre[0] + 30, now[0], 0.01f);
        assertEquals(centre[1] + 10, now[1], 0.01f);
        assertEquals(0f, spot(again, Color.BLUE)[2], 0f);
    }

    // Opens the sticker strip and taps thumbnail number; returns the sticker view added over the photo.
    private View addSticker(int number) {
        activity.findViewById(R.id.sticker).performClick();
        // Tags are the thumbnail numbers; findViewWithTag compares with equals, so the boxed int
        // matches.
        activity.findViewById(R.id.scrollView_stickers).findViewWithTag(number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return root.getChildAt(root.getChildCount() - 1);
    }

    private int colour(int number) {
        // Needs a drawable named sticker_<number> for every number used.
        int id = activity.getResources().getIdentifier("sticker_" + number, "drawable", activity.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        // The centre pixel stands for the sticker's colour; spot then matches within 8 per
        // channel.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // Draws the view and returns the mean x, y (pixel centres) and the count of pixels of the colour.
    private static float[] spot(View view, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float sumX = 0, sumY = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Alpha above 250 leaves out blended edge pixels; the tolerance of 8 allows for
                // filtering when drawn scaled or turned.
                if (Color.alpha(p) > 250 && Math.abs(Color.red(p) - Color.red(colour)) < 8
                        && Math.abs(Color.green(p) - Color.green(colour)) < 8
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 8) {
                    sumX += x + 0.5f;
                    sumY += y + 0.5f;
                    count++;
                }
            }
        }
        // With no matching pixel the mean x and y are NaN; callers then use only the count.
        return new float[] {sumX / count, sumY / count, count};
    }

    private static float[][] pairs(float[] xy) {
        // An odd-length array drops its last value.
        float[][] points = new float[xy.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[] {xy[2 * i], xy[2 * i + 1]};
        }
        return points;
    }

    // One finger: down at the first point, moves through the others, up at the last.
    private void gesture(View view, float[]... points) {
        // Each gesture starts 1000 ms after the last event of the previous one.
        time += 1000;
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, points[i][0], points[i][1]));
        }
        // With one point this is a down and an up at the same spot: a tap.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, last[0], last[1]));
    }

    private MotionEvent event(int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1f;
        coords[0].size = 1f;
        // Each event comes 10 ms after the previous one, so moves have distinct times.
        time += 10;
        return MotionEvent.obtain(0, time, action, 1, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
