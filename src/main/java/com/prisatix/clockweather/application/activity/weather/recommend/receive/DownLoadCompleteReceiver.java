/*
 * Reacts to the system download-complete broadcast. It sets the shared DownloadDialog.isDownload
 * flag, looks up the finished download's id in MainActivity.downloadManagerId, and passes the
 * recorded download URL to the APK installer. Downloads that are not in that map are ignored, and
 * any exception is swallowed.
 */
package com.prisatix.clockweather.application.activity.weather.recommend.receive;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.weather.recommend.DownloadDialog;
import com.prisatix.clockweather.bean.DownloadManagerInfo;
import com.prisatix.clockweather.utils.DownloadApkUtil;

/**
 * description 下载广播接收
 */
public class DownLoadCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			DownloadDialog.isDownload = true;
			try {
				// -1 is returned when the broadcast carries no id extra.
				long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1); 
				DownloadManagerInfo downloadManagerInfo= MainActivity.downloadManagerId.get(downloadCompletedId);
					if( downloadManagerInfo != null)
					switch (downloadManagerInfo.moduleType) {
					case 1:
						DownloadApkUtil.installApk(context, downloadManagerInfo.downloadurl);
						break;
                   case 2:
						DownloadApkUtil.installApk(context, downloadManagerInfo.downloadurl);
						break;
					case 3:
						DownloadApkUtil.installApk(context, downloadManagerInfo.downloadurl);
						break;
					}
			} catch (Exception e) {
			}
		}
	}
}
