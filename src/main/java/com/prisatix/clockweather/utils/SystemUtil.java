/*
 * Reads app and device identifiers. If the package manager throws, package lookups fall back to an
 * empty PackageInfo, so the version name becomes an empty string and the version code 0 instead of
 * failing. A missing Android ID is also turned into an empty string.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class SystemUtil {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return new PackageInfo();
		}
	}

	public static String getVersionName(Context context) {
		String name = getPackageInfo(context).versionName;
		return name == null ? "" : name;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
