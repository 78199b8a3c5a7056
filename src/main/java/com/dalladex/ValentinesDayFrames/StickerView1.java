package com.dalladex.ValentinesDayFrames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker drawn over the whole frame area. Its position, size and rotation are kept in a
 * Matrix. In edit mode a border is drawn around it with a delete control at the top left corner
 * and a scale/rotate control at the bottom right corner. Touches that miss the sticker and its
 * controls are not taken, so the views underneath get them.
 */
public class StickerView1 extends View {

    /**
     * MODE_NONE also follows a tap on the delete control, so the rest of that gesture moves
     * nothing.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Matrix mStartMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private boolean mInEdit;
    /**
     * Set when a bitmap arrives before layout. onSizeChanged or centreBitmap clears it.
     */
    private boolean mCentrePending;
    private OperationListener mListener;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Radius of the corner controls and the smallest size the sticker's longer side may shrink to,
    // both in pixels.
    private final float mRadius;
    private final float mMinSize;

    // Corners of the transformed bitmap: top left, top right, bottom right, bottom left (x, y).
    private final float[] mCorners = new float[8];
    /**
     * Scratch point reused for mapping, so touch handling allocates nothing.
     */
    private final float[] mPoint = new float[2];

    private int mMode = MODE_NONE;
    /**
     * Stored as an id, not an index, because indices shift when other fingers go down or up.
     */
    private int mPointerId;
    private float mLastX, mLastY;
    // Scale/rotate gesture: the sticker's centre and the finger's distance and angle from it, at
    // the start, plus the sticker's longer side at the start.
    private float mCentreX, mCentreY;
    private float mStartDistance, mStartAngle, mStartSize;

    public StickerView1(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Both sizes follow screen density. At density 2 the radius is 24 px, the minimum size 96
        // px, and controls are hit within 36 px.
        mRadius = 12 * density;
        mMinSize = 4 * mRadius;
        mBorderPaint.setColor(Color.LTGRAY);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mDeletePaint.setColor(Color.RED);
        mScalePaint.setColor(Color.BLUE);
        mIconPaint.setColor(Color.WHITE);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeWidth(2 * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        // Every new bitmap is centred again, dropping earlier moves, scaling and rotation.
        mBitmap = bitmap;
        if (getWidth() > 0 && getHeight() > 0) {
            centreBitmap(getWidth(), getHeight());
        } else {
            // Not laid out yet: onSizeChanged centres it once the size is known.
            mCentrePending = true;
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a pending centring runs here. Later size changes leave the matrix as it is.
        if (mCentrePending && w > 0 && h > 0) {
            centreBitmap(w, h);
        }
    }

    // Scales the bitmap so its longer side is half the view's shorter side and centres it.
    private void centreBitmap(int w, int h) {
        // Cleared even without a bitmap. A bitmap set after layout is centred by setBitmap itself.
        mCentrePending = false;
        if (mBitmap == null) {
            return;
        }
        int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // Example: view 1080x1200 and bitmap 400x200 give scale 540 / 400 = 1.35, so the bitmap
        // becomes 540x270 placed at (270, 465). Math.max(1, ...) keeps an empty bitmap from
        // dividing by zero.
        float scale = Math.min(w, h) / 2f / Math.max(1, Math.max(bw, bh));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (!mInEdit) {
            return;
        }
        // The corners follow the matrix, which gestures change, so they are mapped again on every
        // draw.
        updateCorners();
        float[] c = mCorners;
        for (int i = 0; i < 4; i++) {
            // j wraps to 0 after the last corner, which closes the border.
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], mBorderPaint);
        }
        // Delete: red circle with an "x".
        float r = mRadius * 0.4f;
        // The controls sit on the transformed corners, so they turn with the sticker.
        canvas.drawCircle(c[0], c[1], mRadius, mDeletePaint);
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, mIconPaint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, mIconPaint);
        // Scale and rotate: blue circle with a ring.
        canvas.drawCircle(c[4], c[5], mRadius, mScalePaint);
        canvas.drawCircle(c[4], c[5], r, mIconPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Without a bitmap not even ACTION_DOWN is taken, so the views underneath get the
            // gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The answer to ACTION_DOWN decides the gesture. After false, this view gets none
                // of its later events.
                return onDown(event.getX(), event.getY(), event.getPointerId(0));
            case MotionEvent.ACTION_MOVE:
                // Follow the finger that started the gesture; other fingers are ignored.
                int index = event.findPointerIndex(mPointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index), y = event.getY(index);
                if (mMode == MODE_DRAG) {
                    // Drag moves by the step since the previous event, so it needs no start
                    // matrix.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                } else if (mMode == MODE_SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture's finger lifted while others stay down: stop rather than jump to
                // another finger.
                if (event.getPointerId(event.getActionIndex()) == mPointerId) {
                    mMode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
        }
        // Once ACTION_DOWN is taken, every later event of the gesture is taken too.
        return true;
    }

    // Decides what a new touch does. Returns false when it misses the sticker and its controls.
    private boolean onDown(float x, float y, int pointerId) {
        mMode = MODE_NONE;
        mPointerId = pointerId;
        updateCorners();
        // Order matters. Delete wins over scale and drag, and both controls win over the body,
        // because the control circles overlap the body's corners.
        if (mInEdit && isNear(x, y, mCorners[0], mCorners[1])) {
            if (mListener != null) {
                mListener.onDeleteClick();
            }
            // Taken but left in MODE_NONE, so moving after tapping delete does nothing.
            return true;
        }
        if (mInEdit && isNear(x, y, mCorners[4], mCorners[5])) {
            // Pivot for scale and rotation: the bitmap centre mapped to the screen.
            mPoint[0] = mBitmap.getWidth() / 2f;
            mPoint[1] = mBitmap.getHeight() / 2f;
            mMatrix.mapPoints(mPoint);
            mCentreX = mPoint[0];
            mCentreY = mPoint[1];
            mStartDistance = distanceFromCentre(x, y);
            mStartAngle = angleFromCentre(x, y);
            // The longer of the two edges meeting at the top left corner, in screen pixels.
            mStartSize = Math.max(distance(mCorners[0], mCorners[1], mCorners[2], mCorners[3]),
                    distance(mCorners[0], mCorners[1], mCorners[6], mCorners[7]));
            mStartMatrix.set(mMatrix);
            mMode = MODE_SCALE_ROTATE;
            return true;
        }
        // Only a touch on the body calls onEdit and onTop. Touches on the controls do not.
        if (contains(x, y)) {
            mLastX = x;
            mLastY = y;
            mMode = MODE_DRAG;
            if (mListener != null) {
                mListener.onEdit(this);
                mListener.onTop(this);
            }
            return true;
        }
        return false;
    }

    // Applies the scale and rotation since the gesture start to the start matrix, so rounding does
    // not add up over many move events.
    private void scaleAndRotate(float x, float y) {
        // A finger starting exactly on the centre gives distance 0, and the scale then stays 1.
        float scale = mStartDistance > 0f ? distanceFromCentre(x, y) / mStartDistance : 1f;
        // Example with mMinSize 96. Started at 200 with the finger at 0.3 of its distance: 60 <
        // 96, so the scale becomes 96 / 200 = 0.48. Started at 50: the scale becomes min(1, 1.92)
        // = 1, so the sticker keeps its size.
        if (mStartSize * scale < mMinSize && mStartSize > 0f) {
            // Never shrink below mMinSize (or further, if it started smaller).
            scale = Math.min(1f, mMinSize / mStartSize);
        }
        mMatrix.set(mStartMatrix);
        mMatrix.postScale(scale, scale, mCentreX, mCentreY);
        // The rotation is the finger's turn around the centre since the gesture start.
        mMatrix.postRotate(angleFromCentre(x, y) - mStartAngle, mCentreX, mCentreY);
        invalidate();
    }

    private void updateCorners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        mCorners[0] = 0f;
        mCorners[1] = 0f;
        mCorners[2] = w;
        mCorners[3] = 0f;
        mCorners[4] = w;
        mCorners[5] = h;
        mCorners[6] = 0f;
        mCorners[7] = h;
        mMatrix.mapPoints(mCorners);
    }

    // Whether the point lies on the sticker, tested in the bitmap's own coordinates.
    private boolean contains(float x, float y) {
        // A matrix scaled to zero cannot be inverted, and the touch then counts as a miss.
        if (!mMatrix.invert(mInverse)) {
            return false;
        }
        mPoint[0] = x;
        mPoint[1] = y;
        mInverse.mapPoints(mPoint);
        // Edges count as inside.
        return mPoint[0] >= 0f && mPoint[0] <= mBitmap.getWidth()
                && mPoint[1] >= 0f && mPoint[1] <= mBitmap.getHeight();
    }

    // A control is hit a little outside its drawn circle, to be easier to touch.
    private boolean isNear(float x, float y, float cx, float cy) {
        return distance(x, y, cx, cy) <= mRadius * 1.5f;
    }

    private float distanceFromCentre(float x, float y) {
        return distance(x, y, mCentreX, mCentreY);
    }

    // Degrees, clockwise on screen, as Matrix.postRotate expects.
    private float angleFromCentre(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - mCentreY, x - mCentreX));
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    /**
     * On a body touch, onEdit is called before onTop.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }
}
