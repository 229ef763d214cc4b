/*
 * One trend entry: date, week and weather texts, two int fields, wind, and day and night Bitmaps.
 */
package com.prisatix.clockweather.bean;

import android.graphics.Bitmap;

/**
 * 天气趋势
 * 
 */
public class QushiData {
	public String date;
	public String week;
	public String weather;
	public int ht;
	public int lt;
	public String wind;
	public Bitmap img_day;
	public Bitmap img_night;
}
