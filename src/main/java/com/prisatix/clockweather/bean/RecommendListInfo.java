/*
 * List of recommended apps, each with name, icon, download count, package, download address, mapid
 * and size, all as strings.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

public class RecommendListInfo {

	public List<Recommend> apps;

	public class Recommend {
		public String appname;
		public String icon;
		public String downcount;
		public String packagename;
		public String downloadurl;
		public String mapid;
		public String size;
	}
}
