/*
 * Runs one HTTP GET off the main thread. The URL is assembled from the base, app, act and extra
 * params, then fetched through Tools, and the ResponseInfo is posted to the handler with the given
 * what code. The setters must be called before execute, because getFullUrl reads these fields on
 * the background thread.
 */
package cn.jalsanor.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.jalsanor.util.domain.ResponseInfo;

/**
 * 后台 GET 请求，回复以 what 发给 handler
 */
public class GetConnection extends AsyncTask<Void, Void, ResponseInfo> {

	protected static final String BASE_URL = "http://shop.example/mobile/index.php?";

	private Handler handler;
	private int what;
	private String url = BASE_URL;
	private String app;
	private String action;
	private String params = "";

	public GetConnection(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setParams(String params) {
		this.params = params;
	}

	protected String getFullUrl() {
		// For example, app "order", action "view" and params "&id=5" give the base followed by
		// "app=order&act=view&id=5", so params must start with "&".
		return url + "app=" + app + "&act=" + action + params;
	}

	@Override
	protected ResponseInfo doInBackground(Void... voids) {
		return Tools.commongetConnetion(getFullUrl());
	}

	@Override
	protected void onPostExecute(ResponseInfo result) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
