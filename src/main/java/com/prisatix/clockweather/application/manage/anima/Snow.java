/*
 * Plain holder with public mutable fields for one falling particle: image, position, fall speed
 * and sideways offset.
 */
package com.prisatix.clockweather.application.manage.anima;

import android.graphics.Bitmap;

/**
 * 一片雪花（或一个雨点）：图片、位置、下落速度和横向偏移
 */
public class Snow {
	public Bitmap bitmap;
	public float x;
	public float y;
	public float speed;
	public float offset;

	public Snow(Bitmap bitmap, float x, float y, float speed, float offset) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.offset = offset;
	}
}
