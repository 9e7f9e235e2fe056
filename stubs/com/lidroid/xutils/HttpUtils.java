// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves: HttpURLConnection request on a background thread, result posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/** Accepted only: responses are never cached. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method.name());
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					int code = connection.getResponseCode();
					if (code >= 200 && code < 300) {
						body = readUtf8(connection.getInputStream());
					} else {
						error = new HttpException("HTTP " + code);
					}
				} catch (Exception e) {
					error = new HttpException(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final String result = body;
				final HttpException failure = error;
				mainHandler.post(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						} else {
							callBack.onFailure(failure, String.valueOf(failure.getMessage()));
						}
					}
				});
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}

	private static String readUtf8(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
