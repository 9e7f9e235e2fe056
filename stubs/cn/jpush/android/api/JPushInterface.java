// Stand-in for the JPush SDK (cn.jpush.android.api), a push service that is not rebuilt here: it receives no pushes.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/**
	 * Empty in this stub; the JPush SDK records the resume for its usage statistics.
	 */
	public static void onResume(Context context) {
	}
}
