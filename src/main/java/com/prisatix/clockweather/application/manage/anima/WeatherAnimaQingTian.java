/*
 * Draws a sunny scene in this order: a stretched background, a windmill turning slowly about its
 * hub, a fixed image near the top right, and two double-size clouds that drift right one pixel per
 * call and wrap back to the left. Because of that order, clouds pass over the windmill. Bitmaps
 * load on the first refurbishAnima call and again after recycleBitmap, while cloud start positions
 * are set only once per instance.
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

public class WeatherAnimaQingTian implements WeatherAnimaInterface{
	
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
	private Bitmap windmill;

	/**
	 * Grows by 0.1 each frame and is never reset; only the angle passed to the matrix is taken
	 * modulo 360.
	 */
	float rotate = 0;
	int x1 = 0,x2 = 0,x3 = 0;
	private boolean isInit = false;
	private boolean isXY = false;
	
	int windmillWidth = 0,windmillHeight = 0;
	
	public WeatherAnimaQingTian(Context context,Canvas canvas,Paint p,int windowWidth,int windowHeight) {
		this.context = context;
		this.canvas = canvas;
		this.paint = p;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}
	
	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(
				720, 1200, R.drawable.weather_bg_qing, context);
		windmill = MemoryExceptionImgUtils.getBitmapResId2File(
				450, 450, R.drawable.na_windmill, context);
		
		windmillWidth = windmill.getWidth();
		windmillHeight = windmill.getHeight();
		
		bitmap1 = BitmapUtil.readBitmap(context,R.drawable.weather_bg_duoyun_a);
		bitmap2 = BitmapUtil.readBitmap(context,R.drawable.weather_bg_duoyun_b);
		bitmap3 = BitmapUtil.readBitmap(context,R.drawable.weather_bg_qing_a);
		
		bit1Width = bitmap1.getWidth();
		bit1Height = bitmap1.getHeight();
		
		bit2Width = bitmap2.getWidth();
		bit2Height = bitmap2.getHeight();
		
		bit3Width = bitmap3.getWidth();
		bit3Height = bitmap3.getHeight();
		if(!isXY) {
			// Clouds are drawn at scale 2, so -2*bit1Width starts the first cloud just off the
			// left edge; the second starts further out and enters later.
			x1 = -bit1Width*2;
			x2 = -bit2Width*4;
			isXY = true;
		}
	}

	@Override
	public void refurbishAnima() {
		if(!isInit) {
			initData();
			isInit = true;
		}
		
		RectF bgRect = new RectF(0,0,windowWidth,windowHeight - 80);
		canvas.drawBitmap(bitmapBg, null, bgRect, null);
		
		Matrix matrix = new Matrix();
		// Rotation is about the bitmap's centre before scaling, so after doubling the hub sits at
		// (windmillWidth, windmillHeight). The translation below then puts it on the window's
		// right edge, a quarter of windmillHeight below the top, so only the windmill's left half
		// shows.
		matrix.postRotate((rotate = (float) (rotate+0.1))%360,windmillWidth/2,windmillHeight/2);//旋转
		matrix.postScale(2f, 2f);//缩放
		matrix.postTranslate(windowWidth - windmillWidth, -windmillHeight * 0.75f);
		canvas.drawBitmap(windmill, matrix, paint);
		
		Matrix matrix3 = new Matrix();
		matrix3.postScale(1.3f, 1.3f);//缩放
		// At scale 1.3 the image is 1.3*bit3Width wide, so its right edge sits 0.2*bit3Width
		// inside the window.
		matrix3.postTranslate(windowWidth - bit3Width*1.5f, bit3Height / 3);
		canvas.drawBitmap(bitmap3, matrix3, paint);
		
		if(x1 >= windowWidth + 10) {
			x1 = -bit1Width*2;
		}
		if(x2 >= windowWidth + 10) {
			x2 = -bit2Width*4;
		}
		
		Matrix matrix2 = new Matrix();
		matrix2.postScale(2f, 2f);//缩放
		matrix2.postTranslate(x1+=1, this.windowHeight / 6);
		canvas.drawBitmap(bitmap1, matrix2, paint);
		
		Matrix matrix4 = new Matrix();
		matrix4.postScale(2f, 2f);//缩放
		matrix4.postTranslate(x2+=1, this.windowHeight / 6);
		canvas.drawBitmap(bitmap2, matrix4, paint);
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
		if(windmill != null) {
			windmill.recycle();
			windmill = null;
		}
	}

}
