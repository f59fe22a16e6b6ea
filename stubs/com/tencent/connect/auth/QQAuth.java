/*
 * Stand-in for the Tencent QQ sign-in SDK (com.tencent.connect.auth), a sign-in service this
 * project can't have.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }
}
