/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a sharing service this project can't
 * have: the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
