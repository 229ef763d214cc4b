/*
 * Holds one city's weather row: time, temperature, city, weather texts, ids, an int image, and
 * type and edit flags.
 */
package com.prisatix.clockweather.bean;

public class TWeatherInfo {
	public static final int TYPE_LOCATION = 1;
	public static final int TYPE_ADD = 2;
	public String time;
	public String temp;
	public String currentcity;
	public String dayWeather;
	public String id;
	public int img;
	public int type;
	public int isEdit;//是否可编辑
	public String weather;

	public String cityid;
}
