/*
 * Lazily created single instance that collects Activity references in a list as they are added;
 * the list holds strong references, so listed activities stay reachable.
 */
package com.prisatix.clockweather.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
