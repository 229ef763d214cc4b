/*
 * Response whose data holds contact and author fields, each defaulting to an empty string.
 */
package com.prisatix.clockweather.bean;

import java.io.Serializable;

public class AboutInfo extends BaseInfo{
	public Data data;
	
	public class Data implements Serializable{
		public String phone = "";
		public String url = "";
		public String author = "";
		public String qq = "";
	}
}
