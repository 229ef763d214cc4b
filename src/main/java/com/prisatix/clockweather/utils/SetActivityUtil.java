/*
 * Static holder for one Activity reference: setActivity replaces it, and getActivity returns the
 * last one set, or null before any is set.
 */
package com.prisatix.clockweather.utils;

import android.app.Activity;

/**
 * 记录当前显示的Activity
 */
public class SetActivityUtil {
	private static Activity activity;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static Activity getActivity() {
		return activity;
	}
}
