/*
 * Bean for one message: id, title, content, time, image URL and a read flag, held as plain fields
 * with setters. The read flag can be set but has no getter.
 */
package cn.jalsanor.domain;

/**
 * 消息，存于表 cn_jalsanor_domain_MessageBean
 */
public class MessageBean {

	private String id;
	private String title;
	private String content;
	private String time;
	private String imgUrl;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
