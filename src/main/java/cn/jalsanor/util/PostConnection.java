/*
 * Same flow as GetConnection, but paramMap is sent as a form-encoded POST body, while app, act and
 * params still go in the query string.
 */
package cn.jalsanor.util;

import android.os.Handler;

import cn.jalsanor.util.domain.ResponseInfo;

import java.util.Map;

/**
 * 后台 POST 请求，回复以 what 发给 handler
 */
public class PostConnection extends GetConnection {

	private Map<String, Object> paramMap;

	public PostConnection(Handler handler, Map<String, Object> paramMap, int what) {
		super(handler, what);
		this.paramMap = paramMap;
	}

	@Override
	protected ResponseInfo doInBackground(Void... voids) {
		return Tools.commonPostConnection(getFullUrl(), paramMap);
	}
}
