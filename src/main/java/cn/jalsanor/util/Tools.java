/*
 * Device and network helpers, plus the blocking HTTP code behind GetConnection and PostConnection.
 * Both request methods end in connect, which never throws: any failure yields a ResponseInfo with
 * empty content. Callers can therefore tell failure from success only by an empty string.
 */
package cn.jalsanor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jalsanor.util.domain.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Tools {

	public static String getLocalDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * SIM 卡序列号，没有权限时为空
	 */
	public static String getSimSeriaNo(Context context) {
		// Reading the SIM serial needs phone-state permission; without it the platform throws
		// SecurityException, which becomes an empty string.
		try {
			return telephony(context).getSimSerialNumber();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 本机号码，没有权限时为空
	 */
	public static String getTelephone(Context context) {
		try {
			return telephony(context).getLine1Number();
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo gives null, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * GET 请求，失败时回复内容为空
	 */
	public static ResponseInfo commongetConnetion(String url) {
		return connect(url, null);
	}

	/**
	 * POST 表单请求，失败时回复内容为空
	 */
	public static ResponseInfo commonPostConnection(String url, Map<String, Object> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// Null values become empty strings, so {a=1, b=null} encodes as "a=1&b="; pairs
				// follow the map's iteration order.
				Object value = param.getValue() == null ? "" : param.getValue();
				body.append(body.length() == 0 ? "" : "&").append(param.getKey()).append("=")
						.append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding fails, an empty reply is returned and nothing is sent.
			return new ResponseInfo();
		}
		return connect(url, body.toString());
	}

	private static ResponseInfo connect(String url, String body) {
		ResponseInfo info = new ResponseInfo();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds; exceeding either lands in the catch and yields empty
			// content.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A null body means GET; any non-null body, even an empty one, turns the request into
			// a POST.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for HTTP error statuses, so error responses also end as empty
			// content.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			info.setContent(bytes.toString("UTF-8"));
		} catch (Exception e) {
			info.setContent("");
		}
		return info;
	}
}
