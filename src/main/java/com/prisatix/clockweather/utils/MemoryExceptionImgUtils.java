/*
 * Forwards to BitmapUtil.getBitmap, reordering the arguments so the size comes first and the
 * context last.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 按尺寸读取资源图片；内存不足时抛出 OutOfMemoryError 由调用者处理
 */
public class MemoryExceptionImgUtils {

	public static Bitmap getBitmapResId2File(int width, int height, int resId, Context context) {
		return BitmapUtil.getBitmap(context, resId, width, height);
	}
}
