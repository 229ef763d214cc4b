/*
 * Renders a thunderstorm on a shared canvas, one frame per refurbishAnima call. The first call
 * after construction or recycleBitmap loads the background, lightning and drop bitmaps, computes
 * the draw rectangles, and fills three lists with drops at random positions. Each frame draws the
 * background, any lightning due on that tick, and every drop at its current position. It then
 * moves each drop down, so the next frame shows it lower.
 */
package com.prisatix.clockweather.application.manage.anima;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prisatix.clockweather.inf.WeatherAnimaInterface;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Thunderstorm scene: a background, two lightning images shown on a 300-call cycle, and three
 * layers of DROP_COUNT drops falling at different speeds.
 */
public class WeatherAnimaLeiZhenYu implements WeatherAnimaInterface{
	private Context context;
	private Canvas canvas;
	private Paint paint;
	private int windowWidth;
	private int windowHeight;
	private Bitmap bitmapBg;
	private ArrayList<Snow> snowflake_x1 = new ArrayList<Snow>();
	private ArrayList<Snow> snowflake_x2 = new ArrayList<Snow>();
	private ArrayList<Snow> snowflake_x3 = new ArrayList<Snow>();
	/**
	 * Static, so every instance of this class shares one generator.
	 */
	private static Random random = new Random();
	private Bitmap bit1;
	private Bitmap bit2;
	private Bitmap bitmap_yu;
	private RectF rectF;
	private RectF r1,r2;
	private int bitW,bitH;
	private int bitW2,bitH2;
	private boolean isInit = false;
	private int lightningTick = 0;//用来控制闪电显示和消失的时间间隔
	final int DROP_COUNT = 40;//雨点的总数
	
	public WeatherAnimaLeiZhenYu(Context context,Canvas canvas,Paint p,int windowWidth,int windowHeight) {
		this.context = context;
		this.canvas = canvas;
		this.paint = p;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}
	
	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(
				720, 1200, R.drawable.weather_bg_leizhenyu, context);
		
		LoadSnowImage();
		addRandomSnow();
		
	}

	@Override
	public void refurbishAnima() {
		if(!isInit) {
			initData();
			isInit = true;
		}
		// rectF is built in LoadSnowImage, so this draw depends on initData having run.
		canvas.drawBitmap(bitmapBg, null, rectF, null);
		//以下是控制闪电发生的时间
		lightningTick++;
		// lightningTick runs from 1 to 300. bit1 shows alone on 5–10, bit2 alone on 15–20, both on 30–35 and
		// 40–45, and nothing on the remaining calls.
		if(lightningTick>=5&&lightningTick<=10){
			canvas.drawBitmap(bit1, null,r1 ,null);
		}
		if(lightningTick>=15&&lightningTick<=20){
			canvas.drawBitmap(bit2, null,r2,null);
		}
		if((lightningTick>=30&&lightningTick<=35)||(lightningTick>=40&&lightningTick<=45)){
			canvas.drawBitmap(bit1, null,r1,null);
			canvas.drawBitmap(bit2, null,r2,null);
		}
		if(lightningTick>=300){
			lightningTick=0;
		}
		
		
		// Drawing comes before moving, so the first frame shows the positions set by addRandomSnow
		// unchanged.
		drawSnow(canvas);
		// Each list must hold at least DROP_COUNT drops. addRandomSnow adds exactly DROP_COUNT to each.
		for (int i = 0; i < DROP_COUNT; i++) {
			Snow s1 = snowflake_x1.get(i);
			SnowDown(s1);

			Snow s2 = snowflake_x2.get(i);
			SnowDown(s2);

			Snow s3 = snowflake_x3.get(i);
			SnowDown(s3);
		}
	}
	
	/**
	 * 雨点下落
	 * 
	 * @param snow
	 */
	private void SnowDown(Snow snow) {
		// Drops only move vertically here, so in practice a drop restarts once it passes the
		// bottom. It returns to y 0 at a new random x, which keeps the count in each layer
		// constant.
		if (snow.x > windowWidth || snow.y > windowHeight) {
			snow.y = 0;
			snow.x = random.nextFloat() * windowWidth;
		}
		snow.y += snow.speed;
	}

	public void drawSnow(Canvas canvas) {
		for (int i = 0; i < DROP_COUNT; i++) {
			Snow s1 = snowflake_x1.get(i);
			canvas.drawBitmap(s1.bitmap,s1.x,s1.y,paint);
			Snow s2 = snowflake_x2.get(i);
			canvas.drawBitmap(s2.bitmap,s2.x,s2.y,paint);
			Snow s3 = snowflake_x3.get(i);
			canvas.drawBitmap(s3.bitmap,s3.x,s3.y,paint);
		}
	}

	public void LoadSnowImage() {
		bitmap_yu = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.w_yudian);
		bit1 = MemoryExceptionImgUtils.getBitmapResId2File(
				444, 300, R.drawable.weather_leizy_bg1, context);
		bit2 = MemoryExceptionImgUtils.getBitmapResId2File(
				220, 340, R.drawable.weather_leizy_bg2, context);
		
		bitW = bit1.getWidth();
		bitH = bit1.getHeight();
		bitW2 = bit2.getWidth();
		bitH2 = bit2.getHeight();
		
		// The background leaves the bottom 80 pixels uncovered, as in the other scenes.
		rectF = new RectF(0,0,windowWidth,windowHeight - 80);
		// Both lightning images are drawn at 1.5 times their size. r1 is 1.5*bitW wide and starts
		// bitW left of centre, so two thirds of it lies left of the middle. r2 puts only one third
		// of its width left of centre.
		r1 = new RectF(windowWidth / 2 - bitW, 0, windowWidth / 2
				+ bitW / 2, 1.5f * bitH);
		r2 = new RectF(windowWidth / 2 - bitW2 / 2, 0, windowWidth / 2
				+ bitW2, 1.5f * bitH2);
	}
	// 添加不同速度的雨点
	public void addRandomSnow() {
		for (int i = 0; i < DROP_COUNT; i++) {
			// Drops start anywhere in the window, so the first frame is already full; the three
			// layers differ only in the constants 18, 16 and 13.
			snowflake_x1.add(new Snow(bitmap_yu, random.nextFloat()
					* windowWidth, random.nextFloat() * windowHeight, 18, 0));
			snowflake_x2.add(new Snow(bitmap_yu, random.nextFloat()
					* windowWidth, random.nextFloat() * windowHeight, 16, 0));
			snowflake_x3.add(new Snow(bitmap_yu, random.nextFloat()
					* windowWidth, random.nextFloat() * windowHeight, 13, 0));
		}
	}

	@Override
	public void recycleBitmap() {
		// Clearing isInit makes the next refurbishAnima reload everything through initData.
		isInit = false;
		if(bitmapBg != null) {
			bitmapBg.recycle();
			bitmapBg = null;
		}
		if(bit1 != null) {
			bit1.recycle();
			bit1 = null;
		}
		if(bit2 != null) {
			bit2.recycle();
			bit2 = null;
		}
		try {
			if(bitmap_yu != null) {
				bitmap_yu.recycle();
				bitmap_yu = null;
			}
		} catch (Exception e) {
		}
		// The drops hold the recycled bitmap; the next refresh adds new ones.
		snowflake_x1.clear();
		snowflake_x2.clear();
		snowflake_x3.clear();
	}

}
