package com.dalladex.ValentinesDayFrames;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus (average position of all fingers down) moved since the previous
 * event. One finger drags too.
 */
public class MoveGestureDetector {

    private final SimpleOnMoveGestureListener mListener;
    private boolean mInProgress;
    private final PointF mPrevFocus = new PointF();
    private final PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    /**
     * Returns true for every event, whatever the listener answers.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The focus of a different set of fingers is somewhere else: take it as the new
                // reference so the picture does not jump.
                int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                // Always true on ACTION_DOWN. After ACTION_POINTER_UP it is false only if the
                // event's single pointer is the one skipped.
                mInProgress = focus(event, skip, mPrevFocus);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    // The old reference is kept so a declined move can restore it, and the next
                    // delta is then measured from the last accepted focus. Example: reference 100,
                    // then 104 declined, then 108 gives deltas 4 and 8.
                    float prevX = mPrevFocus.x, prevY = mPrevFocus.y;
                    focus(event, -1, mPrevFocus);
                    mFocusDelta.set(mPrevFocus.x - prevX, mPrevFocus.y - prevY);
                    // Like android's detectors: only an accepted event becomes the new reference.
                    if (!mListener.onMove(this)) {
                        mPrevFocus.set(prevX, prevY);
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

    /** The move of the focus since the previous event. The returned object is reused. */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    // Stores the average position of the pointers down, skipping index skip (-1 for none), in
    // out. Returns false when no pointer is left.
    private static boolean focus(MotionEvent event, int skip, PointF out) {
        float sumX = 0f, sumY = 0f;
        int count = 0;
        // With one finger down the focus is just that finger, so one finger drags.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return false;
        }
        out.set(sumX / count, sumY / count);
        return true;
    }

    /**
     * The default declines every move, so each delta stays measured from the focus at the gesture
     * start or the last pointer change.
     */
    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
