package com.dalladex.ValentinesDayFrames.multitouch;

import android.graphics.PointF;

/**
 * A 2D vector, used for the span between two fingers.
 */
public class Vector2D extends PointF {

    /**
     * The signed angle in degrees that turns from onto to, in -180..180. Positive is clockwise on
     * screen (y points down), the same direction as View.setRotation.
     */
    public static float getAngle(Vector2D from, Vector2D to) {
        // Example: from at 170 degrees and to at -170 give a raw -340, wrapped to 20, which is a
        // 20 degree clockwise turn.
        float degrees = (float) Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
        // Each atan2 is within -180..180, so one wrap is enough.
        if (degrees > 180f) {
            degrees -= 360f;
        } else if (degrees < -180f) {
            degrees += 360f;
        }
        return degrees;
    }
}
