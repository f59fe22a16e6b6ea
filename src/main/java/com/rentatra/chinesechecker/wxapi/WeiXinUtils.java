/*
 * Builds a WeChat text message and sends it through the WeChat SDK client created for APP_ID.
 */
package com.rentatra.chinesechecker.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WeiXinUtils {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Shares the text to WeChat Moments; false when WeChat did not take it.
     */
    public static boolean sendText2(Context context, String text) {
        // The third argument asks the SDK to check the WeChat app's signature; registerApp then
        // makes the app id known to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction differ, so replies can be told apart.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
