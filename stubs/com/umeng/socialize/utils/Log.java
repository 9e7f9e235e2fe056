// Stand-in for the Umeng social SDK's log helper (com.umeng.socialize.utils), which no package registry serves:
// it writes to Android's log.
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
