/*
 * Writes error-level log lines under one fixed tag, so all of the app's messages can be filtered
 * together.
 */
package com.prisatix.clockweather.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "ClockWeather";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
