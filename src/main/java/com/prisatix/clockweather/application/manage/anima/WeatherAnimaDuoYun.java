/*
 * Draws a cloudy scene on a shared canvas, one frame per refurbishAnima call: a stretched
 * background, two double-size clouds that drift right one pixel per call and wrap back past the
 * left edge, and a third image that sways between the right edge and the middle. Bitmaps load on
 * the first refresh after construction or after recycleBitmap. Positions are set only on the first
 * load, so a reload resumes the motion where it stopped.
 */
package com.prisatix.clockweather.application.manage.anima;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prisatix.clockweather.inf.WeatherAnimaInterface;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.threemobileweather.R;

public class WeatherAnimaDuoYun implements WeatherAnimaInterface{
	private Context context;
	private Canvas canvas;
	private Paint paint;
	private int windowWidth;
	private int windowHeight;
	int bit1Width,bit1Height;
	int bit2Width,bit2Height;
	int bit3Width,bit3Height;
	private Bitmap bitmapBg;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	int x1 = 0,x2 = 0,x3 = 0;
	private boolean isInit = false;
	/**
	 * Guards the starting positions so they are set once per instance, not on every reload.
	 */
	private boolean isXY = false;
	private final int LEFT = 1;
	private final int RIGHT = 2;
	private int type = LEFT;
	
	public WeatherAnimaDuoYun(Context context,Canvas canvas,Paint p,int windowWidth,int windowHeight) {
		this.canvas = canvas;
		this.paint = p;
		this.context = context;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}
	
	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(
				720, 1200, R.drawable.weather_bg_duoyun, context);
		bitmap1 = BitmapUtil.readBitmap(context,R.drawable.weather_bg_duoyun_a);
		bitmap2 = BitmapUtil.readBitmap(context,R.drawable.weather_bg_duoyun_b);
		bitmap3 = MemoryExceptionImgUtils.getBitmapResId2File(
				150, 200, R.drawable.weather_bg_duoyun_qiu, context);
		
		bit1Width = bitmap1.getWidth();
		bit1Height = bitmap1.getHeight();
		
		bit2Width = bitmap2.getWidth();
		bit2Height = bitmap2.getHeight();
		
		bit3Width = bitmap3.getWidth();
		bit3Height = bitmap3.getHeight();
		if(!isXY) {
			// Clouds are drawn at scale 2, so -2*bit1Width puts the first cloud's right edge at
			// the window's left edge; the second starts twice as far out and enters later.
			x1 = -bit1Width*2;
			x2 = -bit2Width*4;
			x3 = windowWidth - bit3Width;
			isXY = true;
		}
	}

	@Override
	public void refurbishAnima() {
		if(!isInit) {
			initData();
			isInit = true;
		}
		
		// The background is stretched over all but the bottom 80 pixels.
		RectF bgRect = new RectF(0,0,windowWidth,windowHeight - 80);
		canvas.drawBitmap(bitmapBg, null, bgRect, null);
		
		if(x1 >= windowWidth + 10) {
			x1 = -bit1Width*2;
		}
		if(x2 >= windowWidth + 10) {
			x2 = -bit2Width*4;
		}
		
		
		int speed = 1;
		
		Matrix matrix2 = new Matrix();
		matrix2.postScale(2f, 2f);//缩放
		// The increment happens before the value is used, so the first drawn x is one more than
		// the stored start.
		matrix2.postTranslate(x1+=speed, this.windowHeight / 6);
		canvas.drawBitmap(bitmap1, matrix2, paint);
		
		Matrix matrix3 = new Matrix();
		matrix3.postScale(2f, 2f);//缩放
		matrix3.postTranslate(x2+=speed, this.windowHeight / 6);
		canvas.drawBitmap(bitmap2, matrix3, paint);
		
		Matrix matrix1 = new Matrix();
		matrix1.postTranslate(x3, this.windowHeight / 2 - bit3Height);
		canvas.drawBitmap(bitmap3, matrix1, paint);
		
		// The direction test runs before the step, so each turn overshoots by one pixel. With
		// windowWidth 720 and bit3Width 150, x3 goes from 570 down to 359, then up to 571, and
		// back.
		switch (type) {
		case LEFT:
			if(x3 <= windowWidth/2) {
				type = RIGHT;
			}
			x3 -= speed;
			break;
		case RIGHT:
			if(x3 >= windowWidth - bit3Width) {
				type = LEFT;
			}
			x3 += speed;
			break;
		default:
			break;
		}
		
	}

	@Override
	public void recycleBitmap() {
		isInit = false;
		if(bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if(bitmap2 != null) {
			bitmap2.recycle();
			bitmap2 = null;
		}
		if(bitmap3 != null) {
			bitmap3.recycle();
			bitmap3 = null;
		}
		if(bitmapBg != null) {
			bitmapBg.recycle();
			bitmapBg = null;
		}
	}

}
