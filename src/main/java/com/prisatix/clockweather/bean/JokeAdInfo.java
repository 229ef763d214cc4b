/*
 * Response whose data holds just a logo and a title.
 */
package com.prisatix.clockweather.bean;

public class JokeAdInfo extends BaseInfo{

	public Data data;

	public class Data {

		public String logo;
		public String title;
	}
}
