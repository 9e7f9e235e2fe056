/*
 * Holds a single id field, exposed only through a getter.
 */
package cn.jalsanor.domain;

/**
 * 获取失败的消息
 */
public class AccessFailedBean {

	private String id;

	public String getId() {
		return id;
	}
}
