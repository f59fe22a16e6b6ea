/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a sharing service this project can't
 * have: it answers as a WeChat client that took every request, and keeps what was sent so a test
 * can read it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final List<SendMessageToWX.Req> sSent = new ArrayList<SendMessageToWX.Req>();

    public static synchronized List<SendMessageToWX.Req> getSentRequests() {
        return new ArrayList<SendMessageToWX.Req>(sSent);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                synchronized (WXAPIFactory.class) {
                    sSent.add(req);
                }
                return true;
            }
        };
    }
}
