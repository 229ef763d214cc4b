/*
 * Draws snowfall: a stretched background and two lists of 30 flakes each, made from the same snow
 * image loaded at two requested sizes, with each flake falling and drifting sideways. The first
 * refurbishAnima call after construction or recycleBitmap allocates the bitmap array, new flake
 * lists and the flakes. Each later call draws every flake and then moves it.
 */
package com.prisatix.clockweather.application.manage.anima;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prisatix.clockweather.inf.WeatherAnimaInterface;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.Random;

public class WeatherAnimaXiaXue implements WeatherAnimaInterface{
	private Context context;
	private Canvas canvas;
	private Paint paint;
	private int screenWidth;
	private int screenHeight;
	private Bitmap bitmapBg;
	private ArrayList<Snow> snowflake_m = new ArrayList<Snow>();
	private ArrayList<Snow> snowflake_l = new ArrayList<Snow>();
	private static Random random = new Random();
	Bitmap bitmap_snows[];
	private boolean isInit = false;
	
	public WeatherAnimaXiaXue(Context context,Canvas canvas,Paint p,int windowWidth,int windowHeight) {
		this.canvas = canvas;
		this.paint = p;
		this.context = context;
		screenWidth = windowWidth;
		screenHeight = windowHeight;
	}
	
	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(
				720, 1200, R.drawable.weather_bg_xue, context);
		// Must be allocated before LoadSnowImage fills both slots.
		bitmap_snows = new Bitmap[2];
		// recycleBitmap drops the flake lists, so each load starts new ones.
		snowflake_m = new ArrayList<Snow>();
		snowflake_l = new ArrayList<Snow>();
		LoadSnowImage();
		addRandomSnow();
	}

	@Override
	public void refurbishAnima() {
		if(!isInit) {
			initData();
			isInit = true;
		}
		
		RectF bgRect = new RectF(0,0,screenWidth,screenHeight - 80);
		canvas.drawBitmap(bitmapBg, null, bgRect, null);
		drawSnow(canvas);
		// This bound relies on addRandomSnow putting exactly 30 flakes in each list.
		for (int i=0; i<30; i++)
		{
			Snow s = snowflake_m.get(i);
			SnowDown(s);

			Snow s1 = snowflake_l.get(i);
			SnowDown(s1);
		}
	}
	
	/**
	 * 雪花飘动
	 * 
	 * @param snow
	 */
	private void SnowDown(Snow snow)
	{
		// A flake restarts only when it passes the right or bottom edge. It returns to y 0 at a
		// random x, so a flake drifting left keeps falling until it leaves through the bottom.
		if (snow.x > screenWidth || snow.y > screenHeight)
		{
			snow.y = 0;
			snow.x = random.nextFloat() * screenWidth;
		}
		// Nothing here changes offset, so each flake drifts in one direction at a steady rate.
		snow.x += snow.offset;
		snow.y += snow.speed;
		
	}

	public void drawSnow(Canvas canvas)
	{
		for (int i=0; i<30; i++)
		{
			Snow s = snowflake_m.get(i);
			canvas.drawBitmap(s.bitmap,s.x,s.y,paint);
			Snow s1 = snowflake_l.get(i);
			canvas.drawBitmap(s1.bitmap,s1.x,s1.y,paint);
		}
	}

	public void LoadSnowImage()
	{
		bitmap_snows[0] = MemoryExceptionImgUtils.getBitmapResId2File(
				25, 25, R.drawable.weather_img_snow, context);
		bitmap_snows[1] = MemoryExceptionImgUtils.getBitmapResId2File(
				12, 12, R.drawable.weather_img_snow, context);
	}

	// 添加不同速度 不同大小的雪花
	public void addRandomSnow()
	{
		for (int i=0; i<30; i++)
		{
			// The last argument, 1 - random*2, lies in (-1, 1]. The two lists differ in bitmap and
			// in the constants 1 and 2.
			snowflake_m.add(new Snow(bitmap_snows[1], random.nextFloat()
					* screenWidth, random.nextFloat() * screenHeight, 1, 1 - random
					.nextFloat() * 2));
			snowflake_l.add(new Snow(bitmap_snows[0], random.nextFloat()
					* screenWidth, random.nextFloat() * screenHeight, 2, 1 - random
					.nextFloat() * 2));
		}
	}

	@Override
	public void recycleBitmap() {
		isInit = false;
		if(bitmapBg != null) {
			bitmapBg.recycle();
			bitmapBg = null;
		}
		try {
			if(bitmap_snows != null) {
				for(Bitmap b : bitmap_snows) {
					b.recycle();
				}
				bitmap_snows = null;
			}
		} catch (Exception e) {
		}
		
		// Nulling the lists is safe only because initData creates new ones before addRandomSnow
		// fills them.
		if(snowflake_m != null) {
			snowflake_m.clear();
			snowflake_m = null;
		}
		if(snowflake_l != null) {
			snowflake_l.clear();
			snowflake_l = null;
		}
	}

}
