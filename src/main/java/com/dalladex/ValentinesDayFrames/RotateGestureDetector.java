package com.dalladex.ValentinesDayFrames;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far the line between the first two fingers turned since the previous event. The
 * delta is previous angle minus current angle, so it is negative when the fingers turn clockwise
 * on screen (the callers subtract it from a Matrix rotation).
 */
public class RotateGestureDetector {

    private final SimpleOnRotateGestureListener mListener;
    private boolean mInProgress;
    private float mPrevAngle;
    private float mDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointers changed: restart from the fingers still down, so nothing jumps.
                // On ACTION_POINTER_UP the lifting pointer is still in the event and is skipped.
                int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                // A line needs two fingers. Example: three down with one lifting gives 3 - 1 = 2,
                // so the gesture goes on with the other two.
                mInProgress = event.getPointerCount() - (skip < 0 ? 0 : 1) >= 2;
                if (mInProgress) {
                    mPrevAngle = angle(event, skip);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The count is checked again because mInProgress was set by an earlier event.
                if (mInProgress && event.getPointerCount() >= 2) {
                    float angle = angle(event, -1);
                    // Wraps across the -180/180 seam. Previous 170 and current -170 give 340,
                    // which is taken as -20.
                    mDelta = mPrevAngle - angle;
                    if (mDelta > 180f) {
                        mDelta -= 360f;
                    } else if (mDelta < -180f) {
                        mDelta += 360f;
                    }
                    // Like android's detectors: only an accepted event becomes the new reference.
                    if (mListener.onRotate(this)) {
                        mPrevAngle = angle;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mInProgress = false;
                break;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }

    // Angle in degrees of the line from the first to the second pointer still down; skip is the
    // index of a pointer that is going up, or -1.
    private static float angle(MotionEvent event, int skip) {
        // Picks the first two indices other than skip: skip 0 gives 1 and 2, skip 1 gives 0 and 2,
        // anything else gives 0 and 1. Index 2 exists because callers check that two pointers
        // remain besides the skipped one.
        int i0 = skip == 0 ? 1 : 0;
        int i1 = skip == 0 || skip == 1 ? 2 : 1;
        // atan2 gives -180..180. Since screen y points down, growing angles turn clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(i1) - event.getY(i0),
                event.getX(i1) - event.getX(i0)));
    }

    /**
     * The default declines, so the delta stays relative to the angle at the gesture start.
     */
    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
