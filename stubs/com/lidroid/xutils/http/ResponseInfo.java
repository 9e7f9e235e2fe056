// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves: a successful response passed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
