/*
 * Deletes the weather database and everything inside the app's cache and files directories,
 * recursing into subdirectories; the two top-level directories themselves remain.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;

import java.io.File;

/**
 * 新版本启动时清除旧数据：天气数据库、缓存和文件
 */
public class DataCleanManager {

	public static void cleanAllFiles(Context context) {
		context.deleteDatabase("td_weather.db");
		deleteFiles(context.getCacheDir());
		deleteFiles(context.getFilesDir());
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are deleted first because File.delete fails on a non-empty directory.
				if (f.isDirectory()) {
					deleteFiles(f);
				}
				f.delete();
			}
		}
	}
}
