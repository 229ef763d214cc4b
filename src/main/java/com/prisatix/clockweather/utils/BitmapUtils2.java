package com.prisatix.clockweather.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtils2 {

	public static Bitmap createBitmap(Context context, int resId) {
		return BitmapUtil.readBitmap(context, resId);
	}

	public static Bitmap getBitmap(Bitmap src, int width, int height) {
		return BitmapUtil.getBitmap(src, width, height);
	}
}
