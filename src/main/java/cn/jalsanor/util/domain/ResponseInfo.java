/*
 * Carries a reply body. Content starts as an empty string, so an unfilled reply reads as a
 * failure.
 */
package cn.jalsanor.util.domain;

/**
 * 请求的回复，请求失败时内容为空
 */
public class ResponseInfo {

	private String content = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
