package com.rentatra.chinesechecker.util;

/**
 * Counts the player's moves in the current game.
 */
public class StepCalculator {
    /**
     * Static, so one count shared by every caller until reset.
     */
    private static int mStep = 0;

    public static void reset() {
        mStep = 0;
    }

    public static void addOne() {
        mStep++;
    }

    public static int getStep() {
        return mStep;
    }
}
