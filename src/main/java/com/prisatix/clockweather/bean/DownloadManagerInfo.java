/*
 * Groups a download address, title, module type and the DownloadManager that handles it.
 */
package com.prisatix.clockweather.bean;

import android.app.DownloadManager;

public class DownloadManagerInfo {
	public String downloadurl;
	public String apktitle;
	public int moduleType;
	public DownloadManager downloadManager;
}
