/*
 * Holds one app's download address and summary, without BaseInfo's status fields.
 */
package com.prisatix.clockweather.bean;

public class RecommendDetailInfo {
	public Detail appinfo;

	public class Detail {
		public String downloadurl;
		public String summary;
	}
}
