package com.dalladex.ValentinesDayFrames.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch detector for the first two fingers, which also passes the touched view to the listener.
 * The scale factor is measured against the last event the listener accepted (onScale returned
 * true); while onScale returns false it stays relative to the gesture start.
 */
public class ScaleGestureDetector {

    private final OnScaleGestureListener mListener;
    private boolean mInProgress;
    private final Vector2D mCurrSpan = new Vector2D();
    private float mCurrSpanLength;
    private float mPrevSpanLength;
    private float mFocusX;
    private float mFocusY;

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    /**
     * Returns true for every event, whatever the listener answers.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The fingers changed: end any gesture and begin a new one with the first two
                // fingers still down. On ACTION_POINTER_UP the lifting pointer is skipped.
                end(view);
                int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                if (event.getPointerCount() - (skip < 0 ? 0 : 1) >= 2) {
                    read(event, skip);
                    // The reference is the current span, so the first factor after a begin is 1.
                    mPrevSpanLength = mCurrSpanLength;
                    // If onScaleBegin returns false, moves are ignored until the fingers change
                    // again.
                    mInProgress = mListener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The count is checked again because mInProgress was set by an earlier event.
                if (mInProgress && event.getPointerCount() >= 2) {
                    read(event, -1);
                    // Accepted events become the reference. Declined ones leave it at the last
                    // accepted span.
                    if (mListener.onScale(view, this)) {
                        mPrevSpanLength = mCurrSpanLength;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end(view);
                break;
        }
        return true;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    /** Current span length divided by the span length of the last accepted event. */
    public float getScaleFactor() {
        // Example: reference span 200 and current span 300 give 1.5, and if accepted the next
        // factor is measured from 300. Two fingers on one spot give a zero span and factor 1.
        return mPrevSpanLength > 0f ? mCurrSpanLength / mPrevSpanLength : 1f;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    /** The vector from the first to the second finger. The returned object is reused. */
    public Vector2D getCurrentSpanVector() {
        return mCurrSpan;
    }

    private void end(View view) {
        if (mInProgress) {
            mInProgress = false;
            mListener.onScaleEnd(view, this);
        }
    }

    // Reads focus and span of the first two pointers down, skipping index skip (-1 for none).
    private void read(MotionEvent event, int skip) {
        // The two indices that stay down: skip 0 gives 1 and 2, skip 1 gives 0 and 2, otherwise 0
        // and 1.
        int i0 = skip == 0 ? 1 : 0;
        int i1 = skip == 0 || skip == 1 ? 2 : 1;
        float x0 = event.getX(i0), y0 = event.getY(i0);
        float x1 = event.getX(i1), y1 = event.getY(i1);
        mFocusX = (x0 + x1) / 2f;
        mFocusY = (y0 + y1) / 2f;
        mCurrSpan.set(x1 - x0, y1 - y0);
        mCurrSpanLength = mCurrSpan.length();
    }

    public interface OnScaleGestureListener {
        boolean onScale(View view, ScaleGestureDetector detector);

        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    /**
     * Begins every gesture but declines each onScale, so factors stay relative to the span at the
     * start.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }
}
