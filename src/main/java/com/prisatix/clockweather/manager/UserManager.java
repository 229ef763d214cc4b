/*
 * Holds the logged-in user's LoginInfo in one static field, read through GetLoginUserInfo.
 */
package com.prisatix.clockweather.manager;

import com.prisatix.clockweather.bean.LoginInfo;

/**
 * 登录用户信息
 */
public class UserManager {
	private static LoginInfo loginInfo;

	public static LoginInfo GetLoginUserInfo() {
		return loginInfo;
	}
}
