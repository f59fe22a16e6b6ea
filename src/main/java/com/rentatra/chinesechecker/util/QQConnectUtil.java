/*
 * Reads the QQ app id from string resources once, builds the QQAuth and Tencent SDK objects from
 * it, and hands all three out through getters.
 */
package com.rentatra.chinesechecker.util;

import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.Tencent;
import com.rentatra.chinesechecker.R;

public class QQConnectUtil {

	private String mAppid;
	private QQAuth mQQAuth;
	private Tencent mTencent;
	private Context mContext;

	public QQConnectUtil(Context context) {
		this.mContext = context;
		// Both factory calls below use this id, so it must be read first.
		mAppid = context.getString(R.string.appid_qq);
		mQQAuth = QQAuth.createInstance(mAppid, context);
		mTencent = Tencent.createInstance(mAppid, context);
	}

	public QQAuth getQQAuth() {
		return mQQAuth;
	}

	public Tencent getTencent() {
		return mTencent;
	}

	public String getQQAppId() {
		return mAppid;
	}

}
