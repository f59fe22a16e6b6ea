/*
 * Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth), a sign-in service this project can't
 * have. Nobody is signed in on QQ unless a test's own call to setQQAccount says who is; login then
 * completes with that account (ret 0), and otherwise ends in onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static String sOpenId, sAccessToken, sNickname, sFigureUrl;

    private final QQToken mToken = new QQToken();

    /**
     * For tests: the QQ account that login signs in, and that UserInfo tells of; null for none.
     */
    public static void setQQAccount(String openId, String accessToken, String nickname, String figureUrl) {
        sOpenId = openId;
        sAccessToken = accessToken;
        sNickname = nickname;
        sFigureUrl = figureUrl;
    }

    /**
     * The signed-in account's nickname and figure, as QQ's user info answers them.
     */
    public static JSONObject getUserInfo() throws JSONException {
        return new JSONObject().put("ret", 0).put("nickname", sNickname).put("figureurl_qq_2", sFigureUrl);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (sOpenId == null) {
            listener.onCancel();
            return 0;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", sOpenId)
                    .put("access_token", sAccessToken).put("expires_in", "7776000"));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    /**
     * The stand-in's login answers at once, so no activity result is left to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return mToken.getOpenId() != null && mToken.getAccessToken() != null;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    /**
     * expiresIn is ignored here, so isSessionValid never lapses. The real SDK keeps the expiry,
     * and the session ends with it.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken);
    }

    /**
     * Hands the group key on to QQ in an ACTION_VIEW intent.
     */
    public boolean joinQQGroup(Activity activity, String key) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qqgroup:" + Uri.encode(key))));
        return true;
    }
}
