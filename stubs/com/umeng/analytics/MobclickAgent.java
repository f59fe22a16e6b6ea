/*
 * Stand-in for Umeng analytics (com.umeng.analytics), an outside service this project can't have:
 * it records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onError(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
