package com.rentatra.chinesechecker.util;

import android.os.SystemClock;

/**
 * Game time in whole seconds, counted only between startTimer and stop.
 */
public class GameTimeCalculator {
    private static long mElapsed = 0;
    /**
     * -1 marks a stopped clock; otherwise it holds the elapsedRealtime the run started at.
     */
    private static long mStartedAt = -1;

    /** Starts the count again from 0; a running clock keeps running. */
    public static void reset() {
        mElapsed = 0;
        if (mStartedAt >= 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public static void startTimer() {
        // Starting a running clock again keeps its first start.
        if (mStartedAt < 0) {
            // elapsedRealtime keeps counting while the device sleeps, so that time counts too.
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public static void stop() {
        if (mStartedAt >= 0) {
            mElapsed += SystemClock.elapsedRealtime() - mStartedAt;
            mStartedAt = -1;
        }
    }

    public static int getTimeElapsed() {
        long running = mStartedAt < 0 ? 0 : SystemClock.elapsedRealtime() - mStartedAt;
        // Rounded down: 2,999 ms reads as 2 s.
        return (int) ((mElapsed + running) / 1000);
    }
}
