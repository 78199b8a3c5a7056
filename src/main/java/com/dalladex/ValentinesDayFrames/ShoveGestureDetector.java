package com.dalladex.ValentinesDayFrames;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the vertical move of two fingers together (average y of the two) since the previous
 * event. Only active while exactly two fingers are down.
 */
public class ShoveGestureDetector {

    private final SimpleOnShoveGestureListener mListener;
    private boolean mInProgress;
    private float mPrevY;
    private float mDelta;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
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
                // Exactly two fingers. A third finger down stops the gesture, and when one of
                // three lifts it restarts with the other two.
                mInProgress = event.getPointerCount() - (skip < 0 ? 0 : 1) == 2;
                if (mInProgress) {
                    // The two indices that stay down, chosen the same way as in
                    // RotateGestureDetector.
                    int i0 = skip == 0 ? 1 : 0;
                    int i1 = skip == 0 || skip == 1 ? 2 : 1;
                    mPrevY = (event.getY(i0) + event.getY(i1)) / 2f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Checked again so that moves with three fingers report nothing.
                if (mInProgress && event.getPointerCount() == 2) {
                    float y = (event.getY(0) + event.getY(1)) / 2f;
                    // Screen y grows downward, so a positive delta means the fingers moved down.
                    mDelta = y - mPrevY;
                    // Like android's detectors: only an accepted event becomes the new reference.
                    if (mListener.onShove(this)) {
                        mPrevY = y;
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

    public float getShovePixelsDelta() {
        return mDelta;
    }

    /**
     * The default declines, so the delta stays relative to the gesture start.
     */
    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }
}
