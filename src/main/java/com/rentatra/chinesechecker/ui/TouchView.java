/*
 * Turns raw touch events into board movement kept in shared state. Drags add to drag_x and drag_y
 * on this view, while pinches write the zoom straight into the static PaintUtils.mScaleFactor.
 * Both ask PaintUtils, through the matrix given to setCanvasMatrix, whether the change may stand.
 * Each accepted change calls invalidate so the board is drawn again.
 */
package com.rentatra.chinesechecker.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.rentatra.chinesechecker.util.board.PaintUtils;

/**
 * Surface that takes the board's gestures: a one-finger drag moves the board by (drag_x, drag_y)
 * while checkEdge_translate allows it, and a two-finger pinch zooms it about point, changing
 * PaintUtils.mScaleFactor unless the board would be tooSmall. mDraging tells, up to the next
 * ACTION_DOWN, that the finger moved, so the gesture is no tap.
 */
public class TouchView extends SurfaceView {
    protected int mScreen_width;
    protected int mScreen_height;
    protected float mScaleFactor = 1;
    protected boolean mDraging = false;
    protected float drag_x = 0;
    protected float drag_y = 0;
    protected PointF point = new PointF();

    private Matrix mCanvasMatrix;
    private float mLastX, mLastY;
    private float mStartDistance, mStartScale;
    private int mTouchSlop;

    public TouchView(Context context) {
        super(context);
        init(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScreen_width = PaintUtils.getScreenWidth(context);
        mScreen_height = PaintUtils.getScreenHeight(context);
        // PaintUtils keeps the screen size in static fields, so the latest TouchView built sets it
        // for all of them.
        PaintUtils.mScreen_width = mScreen_width;
        PaintUtils.mScreen_height = mScreen_height;
        // Distance a single finger must move on either axis before it counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The matrix the board was last drawn with, which the edge checks look at.
     */
    public void setCanvasMatrix(Matrix matrix) {
        mCanvasMatrix = matrix;
    }

    protected void resetBoardSize() {
        PaintUtils.resetBoardSize(this);
    }

    public boolean checkEdge_translate(Matrix matrix, float x, float y) {
        return PaintUtils.checkEdge_translate(matrix, x, y);
    }

    public boolean tooSmall(Matrix matrix) {
        return PaintUtils.tooSmall(matrix);
    }

    /**
     * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDraging = false;
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mDraging = true;
            mStartDistance = distance(event);
            // Zoom is taken relative to the scale at the start of the pinch, so it doesn't
            // compound on each move event.
            mStartScale = PaintUtils.mScaleFactor;
            point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1) {
                // A pinch started with both fingers at one spot has distance 0 and is skipped
                // rather than divided by zero. Example: starting 100 px apart at scale 1.5,
                // fingers now 150 apart give 1.5·150/100 = 2.25, which is put back if tooSmall
                // says so.
                if (mStartDistance > 0) {
                    float scale = PaintUtils.mScaleFactor;
                    PaintUtils.mScaleFactor = mStartScale * distance(event) / mStartDistance;
                    if (tooSmall(mCanvasMatrix)) {
                        PaintUtils.mScaleFactor = scale;
                    }
                    invalidate();
                }
            } else {
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                // Until the slop is passed, mLastX/mLastY stay at the down point, so with slop 8 a
                // move of 5 is ignored and one of 10 is applied in full. After a pinch, mDraging
                // is already true, so no slop applies.
                if (mDraging || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mDraging = true;
                    if (checkEdge_translate(mCanvasMatrix, dx, dy)) {
                        drag_x += dx;
                        drag_y += dy;
                        invalidate();
                    }
                    // Updated even when the edge check refuses the move, so refused distance is
                    // dropped and not stored up for later.
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // the finger left on the screen carries on the drag from where it is
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(remaining);
            mLastY = event.getY(remaining);
            break;
        }
        // Claiming every event, ACTION_DOWN included, keeps the rest of the gesture coming to this
        // view.
        return true;
    }
}
