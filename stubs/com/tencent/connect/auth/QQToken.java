/*
 * Stand-in for the Tencent QQ sign-in SDK (com.tencent.connect.auth): the signed-in user's openid
 * and access token.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;
    private String mAccessToken;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
