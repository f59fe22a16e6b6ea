package com.rentatra.chinesechecker.util;

import android.os.SystemClock;

/**
 * The animated point of the device's last moved piece: it goes from the start to the end position
 * over DURATION ms, and the listener hears once when it arrives.
 */
public class ChessMoveUtils {
    private static final long DURATION = 300;

    public interface MoveListener {
        void moveComplete();
    }

    private MoveListener mListener;
    private float mStartX, mStartY, mEndX, mEndY;
    private long mStartTime;
    private boolean mMoving = false;

    public void setMoveListener(MoveListener listener) {
        mListener = listener;
    }

    /**
     * Set before setEndPosition, which starts the clock.
     */
    public void setStartPosition(float x, float y) {
        mStartX = x;
        mStartY = y;
    }

    /**
     * Starts the move towards this point.
     */
    public void setEndPosition(float x, float y) {
        mEndX = x;
        mEndY = y;
        mStartTime = SystemClock.uptimeMillis();
        mMoving = true;
    }

    /**
     * Progress is read on each call, so the listener may hear from inside getX or getY.
     */
    public float getX() {
        return mStartX + (mEndX - mStartX) * progress();
    }

    public float getY() {
        return mStartY + (mEndY - mStartY) * progress();
    }

    private float progress() {
        // 100 ms into the 300 ms move gives 1/3, so the point is a third of the way from start to
        // end.
        float progress = (SystemClock.uptimeMillis() - mStartTime) / (float) DURATION;
        if (progress < 1) {
            return progress;
        }
        // mMoving lets the listener hear only once, on the first read past the end; later reads
        // just return 1.
        if (mMoving) {
            mMoving = false;
            if (mListener != null) {
                mListener.moveComplete();
            }
        }
        return 1;
    }
}
