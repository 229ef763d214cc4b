/*
 * Loads, scales, encodes and saves bitmaps. Network images go through the Universal Image Loader
 * singleton with memory and disk caching. Resource and file images are decoded twice: the first
 * pass reads only the bounds, so sampleSize can pick a power-of-two subsample before the real
 * decode and large images are never decoded at full size. Bitmaps can also become Base64 text,
 * either by recompressing to JPEG or by reading a file's raw bytes.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapUtil {

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * 下载并显示网络图片
	 */
	public static void downloadImage(ImageView imageView, String url) {
		// Caches in memory and on disk so a repeated URL skips the download; unlike the overload
		// below, no placeholder image is configured.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		getImageLoader().displayImage(url, imageView, options);
	}

	/**
	 * 下载并显示网络图片，加载中、地址为空或失败时显示默认图片
	 */
	public static void downloadImage(ImageView imageView, String url, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true).build();
		getImageLoader().displayImage(url, imageView, options);
	}

	/**
	 * 读取资源图片
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 读取资源图片并缩放为 width x height
	 */
	public static Bitmap getBitmap(Context context, int resId, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
		// size comes from the real dimensions.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		// This must be reset before the second decode, otherwise that decode would again return
		// only bounds and no bitmap.
		opts.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		// The subsampled image is at least width x height, or the original if that is smaller, and
		// is now stretched to exactly that size, so the aspect ratio is not kept.
		Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap can hand back the same object when no resize is needed, so the source
		// is recycled only when a new bitmap was made.
		if (bitmap != src) {
			src.recycle();
		}
		return bitmap;
	}

	public static Bitmap getBitmap(Bitmap src, int width, int height) {
		if (src == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * Finds the largest power of two that keeps both sides at or above the target after division.
	 * Example: a 2000x1500 image for 480x480 gives 2, because 1000x750 still fits but 500x375
	 * falls below 480 in height. The result is 1 when the image is already smaller than the
	 * target.
	 */
	private static int sampleSize(int outWidth, int outHeight, int width, int height) {
		int size = 1;
		while (outWidth / (size * 2) >= width && outHeight / (size * 2) >= height) {
			size *= 2;
		}
		return size;
	}

	public static String Bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Recompresses as JPEG at quality 100, so transparency is lost and the Base64 text is of
		// the new JPEG, not of any original file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static String getBitmapStringFromFile(String path) {
		try {
			File file = new File(path);
			// The buffer is sized from the file length, so the whole file is read into memory. A
			// missing file has length 0 and then fails in FileInputStream, which returns null.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int off = 0;
			// read may return fewer bytes than asked, so this loops until the buffer is full or
			// the stream ends early.
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			in.close();
			return Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 压缩拍摄的照片并保存到 dstPath，返回压缩后的图片
	 */
	public static Bitmap saveBitmap2Sdcard(String srcPath, String dstPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		// Subsamples by a power of two while keeping both sides at least 480 pixels; the result is
		// later saved as JPEG at quality 80.
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, 480, 480);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		// decodeFile gives null for a missing or undecodable source, and nothing is written in
		// that case.
		if (bitmap == null) {
			return null;
		}
		try {
			FileOutputStream out = new FileOutputStream(dstPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bitmap is returned even if writing dstPath failed; that failure is only printed.
		return bitmap;
	}
}
