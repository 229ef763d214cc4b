/*
 * Draws a sky background and one cloud at double size that drifts right one pixel per
 * refurbishAnima call and wraps to the left once it passes the right edge. Bitmaps load on the
 * first refresh and again after each recycleBitmap, but the cloud's size and start position are
 * read only on the first load.
 */
package com.prisatix.clockweather.application.manage.anima;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prisatix.clockweather.inf.WeatherAnimaInterface;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.threemobileweather.R;

public class WeatherAnimaMai implements WeatherAnimaInterface{
	
	private Context context;
	private Canvas canvas;
	private Paint paint;
	private int windowWidth;
	private int windowHeight;
	int bit1Width,bit1Height;
	private Bitmap bitmapBg;
	private Bitmap bit1;
	int x1 = 0;
	float rotate = 0;
	private boolean isInit = false;
	private boolean isXY = false;
	
	public WeatherAnimaMai(Context context,Canvas canvas,Paint p,int windowWidth,int windowHeight) {
		this.canvas = canvas;
		this.paint = p;
		this.context = context;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}
	
	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(
				720, 1200, R.drawable.weather_bg_mai, context);
		bit1 = MemoryExceptionImgUtils.getBitmapResId2File(
				240,200, R.drawable.weather_mai_yun, context);
		if(!isXY) {
			bit1Width = bit1.getWidth();
			bit1Height = bit1.getHeight();
			// Starting at -bit1Width leaves half of the doubled cloud visible on the first frame;
			// later wraps use -2*bit1Width, which is fully off-screen.
			x1 = -bit1Width;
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
		
		if(x1 >= windowWidth + 10) {
			x1 = 0 - bit1Width*2;
		}
		
		Matrix matrix = new Matrix();
		matrix.postScale(2f, 2f);//缩放
		// The vertical offset is half the unscaled cloud height and stays fixed for the life of
		// the instance.
		matrix.postTranslate(x1+=1, this.bit1Height / 2);
		canvas.drawBitmap(bit1, matrix, paint);
	}

	@Override
	public void recycleBitmap() {
		isInit = false;
		if(bit1 != null) {
			bit1.recycle();
			bit1 = null;
		}
		
		if(bitmapBg != null) {
			bitmapBg.recycle();
			bitmapBg = null;
		}
	}

}
