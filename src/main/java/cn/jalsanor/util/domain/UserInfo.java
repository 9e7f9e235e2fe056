/*
 * Single shared record of the signed-in user, created when the class loads. Order screens put
 * getUserId into request URLs, so it is null there until setUserId has been called.
 */
package cn.jalsanor.util.domain;

/**
 * 当前登录的用户
 */
public class UserInfo {

	private static UserInfo instance = new UserInfo();
	private boolean isLogin;
	private String userName;
	private String password;
	private String userId;

	public static UserInfo getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
