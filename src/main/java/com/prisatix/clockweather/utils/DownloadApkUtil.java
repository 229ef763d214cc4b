/*
 * Queues an APK download through the system DownloadManager into the public Downloads directory,
 * and later opens the file with the package installer. Both methods derive the file from the URL's
 * last path segment, so installApk must get the same URL as downloadApk to find the file. Each
 * queued download id is stored with its info in MainActivity.downloadManagerId, so the id the
 * system reports can be matched back to that info.
 */
package com.prisatix.clockweather.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.weather.recommend.DownloadDialog;
import com.prisatix.clockweather.bean.DownloadManagerInfo;

import java.io.File;

/**
 * 用系统DownloadManager下载apk，下载完成后安装
 */
public class DownloadApkUtil {

	/**
	 * 下载文件：下载目录下地址的文件名
	 */
	private static File getApkFile(String downloadurl) {
		// A URL whose path ends in weather.apk saves to Downloads/weather.apk. A URL with no path
		// segment gives a null name, which File rejects with a NullPointerException.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				Uri.parse(downloadurl).getLastPathSegment());
	}

	public static void downloadApk(Activity activity, DownloadManagerInfo info) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.downloadurl));
		request.setTitle(info.apktitle);
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationUri(Uri.fromFile(getApkFile(info.downloadurl)));
		// enqueue returns the id of this download, and that id is the key under which info is
		// stored.
		long id = info.downloadManager.enqueue(request);
		MainActivity.downloadManagerId.put(id, info);
		DownloadDialog.isDownload = false;
	}

	public static void installApk(Context context, String downloadurl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile(downloadurl)), "application/vnd.android.package-archive");
		// NEW_TASK is required when context is not an Activity, because starting an activity from
		// such a context needs it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
