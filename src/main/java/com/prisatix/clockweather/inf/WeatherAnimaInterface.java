/*
 * Declares two calls for weather animations: refresh the animation and release its bitmaps.
 */
package com.prisatix.clockweather.inf;

/**
 * 天气下雪下雨等动画
 */
public interface WeatherAnimaInterface {

	public void refurbishAnima();

	public void recycleBitmap();
}
