/*
 * Stand-in for Umeng's update service (com.umeng.update), an outside service this project can't
 * have: no update is ever found.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
