/*
 * Response holding one city's current weather as strings that default to empty, plus a list of
 * FiveDayWeather entries.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

/**
 * 天气数据
 * 
 * 
 */
public class WeatherDataInfo extends BaseInfo{

	/**
	 * A fixed serialVersionUID keeps the serialized form's version stable.
	 */
	private static final long serialVersionUID = 241L;

	public WeatherData data;
	
	public class WeatherData {
		public String cc = "";//城市code
		public String ct = "";//当前温度
		public String w = "";//天气
		public String h = "";//湿度
		public String wd = "";//风向
		public String wl = "";//风的风力等级
		public String pm = "";//pm 25信息
		public String sr = "";//日出
		public String sd = "";//日落
		public String ut = "";//数据更新时间
		public List<FiveDayWeather> five_day_w;//五天的天气数据

	}
	
	/**
	 * Unlike WeatherData's fields, these strings have no defaults and stay null unless filled.
	 */
	public class FiveDayWeather {
		public String ht;
		public String lt;
		public String w;
		public String wl;
		public String wt;
		public String d;
	}

}
