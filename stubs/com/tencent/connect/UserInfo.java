/*
 * Stand-in for the Tencent QQ sign-in SDK (com.tencent.connect): the signed-in user's nickname and
 * figure URL, from the account a test set on the Tencent stand-in.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(Tencent.getUserInfo());
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
