/*
 * Keeps the screen width and height in public static fields that initAll fills.
 */
package com.prisatix.clockweather.param;

public class Constant {
	public static int screenWidth;
	public static int screenHeight;

	public static void initAll(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
}
