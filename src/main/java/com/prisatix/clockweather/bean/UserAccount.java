/*
 * Process-wide holder of the signed-in user's id, nickname and avatar, created on the first
 * getInstance call. Every field starts as an empty string.
 */
package com.prisatix.clockweather.bean;

/**
 * 当前登录用户，uid为空表示未登录
 */
public class UserAccount {
	private static UserAccount instance;
	private String uid = "";
	private String nick = "";
	private String avatar = "";

	private UserAccount() {
	}

	public static UserAccount getInstance() {
		if (instance == null) {
			instance = new UserAccount();
		}
		return instance;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
