/*
 * Response describing the available app version: size, version code and name, summary and download
 * address, plus a list of other apps.
 */
package com.prisatix.clockweather.bean;

import java.io.Serializable;
import java.util.List;

public class VersionUpdateInfo extends BaseInfo{

	public Data data;
	public class Data implements Serializable {

		public String updatetime;
		public int utype;
		public List<GroomApk> app;
		public String appname;
		public int appnum;
		public String downloadurl;
		public String icon;
		public String images;
		public int isHaveNew;//1--有新版本  0--最新版本

		
		public String apksize;
		public String versioncode;
		public String version;
		public String summary;


	}
	/**
	 * The entries in Data.app, each with package, name, icon, download address and recom text.
	 */
	public class GroomApk implements Serializable{
		public String pkg;
		public String name;
		public String icon;
		public String downurl;
		public String recom;
	}
}
