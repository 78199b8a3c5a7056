package com.dalladex.ValentinesDayFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Moving, pinching and turning the photos with fingers, in the three editors. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Event time in ms: +1000 before each gesture and +10 per event, so times keep rising and
     * separate gestures are far apart.
     */
    private long time;

    // Square editor: one finger drags the photo, two fingers spread to enlarge and turn it clockwise;
    // a second finger going down or up makes no jump.
    @Test
    public void squareEditorPhotoFollowsFingers() throws Exception {
        Intent intent = new Intent(context, DpActivity.class)
                .putExtra("image_Uri", Pictures.cropped(context, 320, 320, Color.GREEN))
                .putExtra("category", "frames")
                .putExtra("sub_cat_name", "square")
                .putExtra("position", 1);
        Activity activity = start(DpActivity.class, intent);
        View root = activity.findViewById(R.id.rootRelative);
        ImageView photo = activity.findViewById(R.id.bottom);
        // Image point (160, 160) is the centre of the 320 by 320 photo; its screen position tracks
        // moves and pinches.
        float[] centre = centre(photo, 160, 160);

        // Four steps from (100, 100) to (130, 120): a move of (30, 20).
        gesture(root, line(100, 100, 130, 120, 4));
        assertEquals(centre[0] + 30, centre(photo, 160, 160)[0], 0.01f);
        assertEquals(centre[1] + 20, centre(photo, 160, 160)[1], 0.01f);
        centre = centre(photo, 160, 160);

        // Spread from 200 to 300 px apart about (160, 160); the photo stays where the drag left it.
        gesture(root, pair(160, 160, 100, 0, 150, 0, 6));
        float[] values = values(photo);
        // The ideal factor is 300 / 200 = 1.5; only more than 1.2 is required.
        assertTrue(values[Matrix.MSCALE_X] > 1.2f);
        // A straight spread must add no turn, so the skew stays 0.
        assertEquals(0f, values[Matrix.MSKEW_X], 0.01f);
        assertEquals(centre[0], centre(photo, 160, 160)[0], 0.01f);
        assertEquals(centre[1], centre(photo, 160, 160)[1], 0.01f);
        float scale = values[Matrix.MSCALE_X];

        // Turn 30 degrees clockwise about (160, 160).
        gesture(root, pair(160, 160, 100, 0, 100, 30, 4));
        values = values(photo);
        // For scale s and turn t, MSCALE_X = s cos t and MSKEW_X = -s sin t; s 1.5 and t 30 give
        // 1.299 and -0.75, and atan2 gives back 30.
        double angle = Math.toDegrees(Math.atan2(-values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
        assertEquals(30, angle, 0.5);
        // MSKEW_Y = s sin t, so hypot(MSCALE_X, MSKEW_Y) = s: the turn must not change the size.
        assertEquals(scale, Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
        centre = centre(photo, 160, 160);

        // Two fingers down, the second lifts, the first drags on by (20, 10).
        time += 1000;
        // Pointer index 1 in the action's index bits, marking the second finger as the one going
        // down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(root, MotionEvent.ACTION_DOWN, 100, 200);
        touch(root, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 220, 200);
        touch(root, MotionEvent.ACTION_POINTER_UP | second, 100, 200, 220, 200);
        // Only the first finger moves, by (10, 5) twice; a jump at the second finger's down or up
        // would show as extra movement.
        touch(root, MotionEvent.ACTION_MOVE, 110, 205);
        touch(root, MotionEvent.ACTION_MOVE, 120, 210);
        touch(root, MotionEvent.ACTION_UP, 120, 210);
        assertEquals(centre[0] + 20, centre(photo, 160, 160)[0], 0.01f);
        assertEquals(centre[1] + 10, centre(photo, 160, 160)[1], 0.01f);
    }

    // Landscape editor (its own onTouch): a drag moves the photo by the finger's move, a spread enlarges it.
    @Test
    public void landscapeEditorPhotoFollowsFingers() throws Exception {
        Intent intent = new Intent(context, ImageEditor.class)
                .putExtra("image_Uri", Pictures.cropped(context, 200, 150, Color.GREEN))
                .putExtra("category", "frames")
                .putExtra("position", 1);
        Activity activity = start(ImageEditor.class, intent);
        View root = activity.findViewById(R.id.rootRelative);
        ImageView photo = activity.findViewById(R.id.bottom);
        float[] centre = centre(photo, 100, 75);

        gesture(root, line(50, 100, 80, 120, 3));
        assertEquals(centre[0] + 30, centre(photo, 100, 75)[0], 0.01f);
        assertEquals(centre[1] + 20, centre(photo, 100, 75)[1], 0.01f);
        // Angle 90 sets the fingers one above the other about the root's centre, 200 px apart
        // going to 300.
        gesture(root, pair(root.getWidth() / 2f, root.getHeight() / 2f, 100, 90, 150, 90, 6));
        assertTrue(values(photo)[Matrix.MSCALE_X] > 1.2f);
    }

    // Dual editor: a gallery photo in the left slot drags, pinches and turns with the fingers; the
    // pinch factor stays relative to the gesture start, so fingers 100 -> 150 -> 200 px apart give 2.
    @Test
    public void dualEditorPhotoFollowsFingers() throws Exception {
        Intent intent = new Intent(context, DualFramesActivity.class)
                .putExtra("category", "dual")
                .putExtra("position", 1);
        Activity activity = start(DualFramesActivity.class, intent);
        activity.findViewById(R.id.left_image).performClick();
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Pictures.file(context, 200, 300, Color.BLUE)));
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.rootRelative);
        View photo = activity.findViewById(R.id.img1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        int[] at = new int[2], rootAt = new int[2];
        photo.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        // Centre of img1 in root coordinates, because the events are dispatched to the root.
        float x = at[0] - rootAt[0] + photo.getWidth() / 2f, y = at[1] - rootAt[1] + photo.getHeight() / 2f;

        gesture(root, line(x, y, x + 30, y + 20, 3));
        // The translation equals the finger's move exactly.
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);

        x += 30;
        y += 20;
        // Radius 50 -> 75 -> 100 puts the fingers 100 -> 150 -> 200 px apart; multiplying in each
        // step's factor since the start would give 1.5 × 2 = 3, not 2.
        gesture(root, pair(x, y, 50, 90, 100, 90, 2));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);

        // Turn 30 degrees clockwise in three steps: each step adds 10, not the turn since the start.
        gesture(root, pair(x, y, 40, 0, 40, 30, 3));
        assertEquals(30f, photo.getRotation(), 0.5f);
        // The turn must leave the pinch's scale of 2 alone.
        assertEquals(2f, photo.getScaleX(), 0.01f);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Where the image point (x, y) is drawn in the photo view.
    private static float[] centre(ImageView photo, float x, float y) {
        float[] point = {x, y};
        photo.getImageMatrix().mapPoints(point);
        return point;
    }

    private static float[] values(ImageView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values;
    }

    // One finger from (x0, y0) to (x1, y1) in steps.
    private static float[][] line(float x0, float y0, float x1, float y1, int steps) {
        // steps + 1 points, both ends included: 4 steps from 100 to 130 give 100, 107.5, 115,
        // 122.5, 130.
        float[][] points = new float[steps + 1][];
        for (int i = 0; i <= steps; i++) {
            points[i] = new float[] {x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps};
        }
        return points;
    }

    // Two fingers opposite about (cx, cy), radius r and angle a (degrees, clockwise on screen) going
    // from (r0, a0) to (r1, a1) in steps; the first finger is at angle a, the second opposite.
    private static float[][] pair(float cx, float cy, float r0, float a0, float r1, float a1, int steps) {
        float[][] points = new float[steps + 1][];
        for (int i = 0; i <= steps; i++) {
            double r = r0 + (r1 - r0) * i / steps;
            double a = Math.toRadians(a0 + (a1 - a0) * i / steps);
            // Screen y grows downward, so a growing angle turns the fingers clockwise.
            float dx = (float) (r * Math.cos(a)), dy = (float) (r * Math.sin(a));
            points[i] = new float[] {cx + dx, cy + dy, cx - dx, cy - dy};
        }
        return points;
    }

    // Fingers down at the first points (a second finger with ACTION_POINTER_DOWN), moving through the
    // others, then up (the second finger first).
    private void gesture(View view, float[]... points) {
        time += 1000;
        float[] first = points[0], last = points[points.length - 1];
        touch(view, MotionEvent.ACTION_DOWN, first[0], first[1]);
        // Points with four coordinates mean two fingers.
        boolean two = first.length == 4;
        if (two) {
            // The pointer-down event carries both fingers at their first points.
            touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first);
        }
        for (int i = 1; i < points.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, points[i]);
        }
        if (two) {
            // The second finger lifts first with both fingers reported; ACTION_UP then carries
            // only the first.
            touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last);
        }
        touch(view, MotionEvent.ACTION_UP, last[0], last[1]);
    }

    // One touch event with the fingers (ids 0, 1, ...) at x0, y0, x1, y1, ..., dispatched to view.
    private void touch(View view, int action, float... xy) {
        // Each finger takes two values, x then y.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        time += 10;
        // Down time 0 and no meta, button, device, edge, source or flag bits; x and y precision 1.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatched, so the views must not keep this event.
        event.recycle();
    }
}
