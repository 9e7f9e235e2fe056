// Stand-in for the Tencent open SDK (com.tencent), a sign-in and chat service that is not rebuilt here:
// it signs nobody in and only hands out the app's token.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}
}
