// Stand-in for the Tencent open SDK (com.tencent), a sign-in and chat service that is not rebuilt here: the app's token.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
