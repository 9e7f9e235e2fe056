// Stand-in for the Tencent open SDK (com.tencent), a sign-in and chat service that is not rebuilt here:
// a WPA conversation request is recorded in `conversations` ("uin: text") and answered with 0 (started).
package com.tencent.wpa;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPA {

	public static final List<String> conversations = Collections.synchronizedList(new ArrayList<String>());

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(String uin, String text) {
		conversations.add(uin + ": " + text);
		return 0;
	}
}
