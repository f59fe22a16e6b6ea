/*
 * Reads and writes two int flags in the private preferences file chess_preference; each setter
 * commits at once, so the value is on disk when it returns.
 */
package com.rentatra.chinesechecker.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sound and vibration switches of the settings dialog: 1 on (the default), 0 off.
 */
public class ChessPreference {
    private static final String PREFERENCE_NAME = "chess_preference";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATE = "vibrate";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any int that was stored comes back as it is; only a missing key gives 1.
     */
    public static int getSoundFlag(Context context) {
        return getPreferences(context).getInt(KEY_SOUND, 1);
    }

    public static int getVibrateFlag(Context context) {
        return getPreferences(context).getInt(KEY_VIBRATE, 1);
    }

    /**
     * There is no range check, so values other than 0 and 1 are stored too.
     */
    public static void setSoundToggleFlag(Context context, int flag) {
        getPreferences(context).edit().putInt(KEY_SOUND, flag).commit();
    }

    public static void setVibrateToggleFlag(Context context, int flag) {
        getPreferences(context).edit().putInt(KEY_VIBRATE, flag).commit();
    }
}
