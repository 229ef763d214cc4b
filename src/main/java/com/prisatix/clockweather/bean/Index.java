/*
 * Plain holder of three string fields for one weather index.
 */
package com.prisatix.clockweather.bean;

/**
 * 天气指数类
 * 
 */
public class Index {
	public String d;
	public String t;
	public String zs;
}
