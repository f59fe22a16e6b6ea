/*
 * Reads display metrics: the full metrics of an activity's default display, or a view's density,
 * e.g. 2.0 when one dp is two pixels.
 */
package com.rentatra.chinesechecker.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtils {

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static float getDensity(View view) {
        return view.getResources().getDisplayMetrics().density;
    }
}
