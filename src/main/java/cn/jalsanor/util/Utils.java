/*
 * Small checks. A string is empty when it is null or only whitespace, so "  " counts as empty; a
 * collection is empty when it is null or has no elements. The network and device-id methods
 * delegate to Tools.
 */
package cn.jalsanor.util;

import android.content.Context;

import java.util.Collection;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNetworkConnected(Context context) {
		return Tools.isNetworkConnected(context);
	}

	public static String getLocalDeviceId(Context context) {
		return Tools.getLocalDeviceId(context);
	}
}
