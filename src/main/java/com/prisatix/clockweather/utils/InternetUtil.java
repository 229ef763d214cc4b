/*
 * Turns NetUtil's connectivity check into an int flag.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;

public class InternetUtil {

	/**
	 * 0: 无网络, 1: 有网络
	 */
	public static int isNetwork(Context context) {
		return NetUtil.isNetConnected(context) ? 1 : 0;
	}
}
