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
 * Draws a rain scene: a stretched background plus three groups of DROP_COUNT drops falling 16, 18 and
 * 13 pixels per frame. Bitmaps load on the first refresh, not in the constructor.
 */
public class WeatherAnimaXiaYu implements WeatherAnimaInterface {
	private static Random random = new Random();
	private Bitmap bitmapBg;
	// 雪1
	private ArrayList<Snow> snowflake_x1 = new ArrayList<Snow>();
	// 雪2
	private ArrayList<Snow> snowflake_x2 = new ArrayList<Snow>();
	// 雪3
	private ArrayList<Snow> snowflake_x3 = new ArrayList<Snow>();
	Bitmap bitmap_yu;// 雨点图片

	private final int DROP_COUNT = 60;// 每组雨点的数量
	private Canvas canvas;
	private Paint paint;
	private Context context;
	private int screenWidth; // 屏幕宽
	private int screenHeight; // 屏幕高

	private boolean isInit = false;

	public WeatherAnimaXiaYu(Context context, Canvas canvas, Paint paint,
			int windowWidth, int windowHeight) {
		this.canvas = canvas;
		this.paint = paint;
		this.context = context;

		this.screenWidth = windowWidth;
		this.screenHeight = windowHeight;
	}

	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(720, 1200,
				R.drawable.weather_bg_yu, context);

		// recycleBitmap drops the drop lists, so each load starts new ones.
		snowflake_x1 = new ArrayList<Snow>();
		snowflake_x2 = new ArrayList<Snow>();
		snowflake_x3 = new ArrayList<Snow>();
		// 导入雨点图片，每个ArrayList中添加60个对象
		LoadSnowImage();
		// LoadSnowImage must run first, because each Snow keeps the bitmap_yu it is given when it
		// is built.
		addRandomSnow();
	}

	@Override
	public void refurbishAnima() {
		if (!isInit) {
			initData();
			isInit = true;
		}
		// The background is scaled to the full width and the height minus 80 pixels, so the bottom
		// 80-pixel strip is never covered by it.
		RectF bgRect = new RectF(0, 0, screenWidth, screenHeight - 80);
		canvas.drawBitmap(bitmapBg, null, bgRect, null);

		// 获得雪花，并且坠落
		drawSnow(canvas);
		// Drops are drawn before they move, so a new position shows on the next frame. The loop
		// expects each list to hold exactly DROP_COUNT drops, as addRandomSnow builds them.
		for (int i = 0; i < DROP_COUNT; i++) {
			// 雪1
			Snow snowx1 = snowflake_x1.get(i);
			SnowDown(snowx1);
			// 雪2
			Snow snowx2 = snowflake_x2.get(i);
			SnowDown(snowx2);
			// 雪3
			Snow snowx3 = snowflake_x3.get(i);
			SnowDown(snowx3);
		}
	}

	/**
	 * 雪花坠落
	 * 
	 * @param snow
	 *            雪
	 */
	private void SnowDown(Snow snow) {
		// 当雪花坠落到手机屏幕底部，随机从手机顶端开始掉落
		if ((snow.x > screenWidth) || (snow.y > screenHeight)) {
			// The reset happens before the move, so a reused drop first shows at y equal to its
			// speed, e.g. 16 for group one, not at 0.
			snow.y = 0;
			// 随机掉落
			snow.x = random.nextFloat() * screenWidth;
		}

		// 雪花移动
		snow.y = snow.y + snow.speed;
	}

	/**
	 * 绘制雪花
	 * 
	 * @param canvas
	 */

	public void drawSnow(Canvas canvas) {

		for (int i = 0; i < DROP_COUNT; i++) {
			// 雪1
			Snow snowx1 = snowflake_x1.get(i);
			canvas.drawBitmap(snowx1.bitmap, snowx1.x, snowx1.y, paint);

			// 雪2
			Snow snowx2 = snowflake_x2.get(i);
			canvas.drawBitmap(snowx2.bitmap, snowx2.x, snowx2.y, paint);

			// 雪3
			Snow snowx3 = snowflake_x3.get(i);
			canvas.drawBitmap(snowx3.bitmap, snowx3.x, snowx3.y, paint);
		}
	}

	/**
	 * 加载雨点图片
	 */

	public void LoadSnowImage() {
		bitmap_yu = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.w_yudian);
	}

	/**
	 * 随机添加雪到ArrayList
	 * 
	 */
	public void addRandomSnow() {

		// 随机雪花

		for (int i = 0; i < DROP_COUNT; i++) {
			// 雪1
			Snow drop1 = new Snow(bitmap_yu, random.nextFloat() * screenWidth,
					random.nextFloat() * screenHeight, 16, 0);
			// Start positions cover the whole screen, so the first frame is already full of rain
			// instead of starting empty at the top.
			snowflake_x1.add(drop1);
			// 雪2
			Snow drop2 = new Snow(bitmap_yu, random.nextFloat() * screenWidth,
					random.nextFloat() * screenHeight, 18, 0);
			snowflake_x2.add(drop2);
			// 雪3
			Snow drop3 = new Snow(bitmap_yu, random.nextFloat() * screenWidth,
					random.nextFloat() * screenHeight, 13, 0);
			snowflake_x3.add(drop3);
		}

	}

	@Override
	public void recycleBitmap() {
		// Clearing isInit makes the next refresh call initData again.
		isInit = false;
		if (bitmapBg != null) {
			bitmapBg.recycle();
			bitmapBg = null;
		}
		try {
			if (bitmap_yu != null) {
				bitmap_yu.recycle();
				bitmap_yu = null;
			}
			if (snowflake_x1 != null) {
				snowflake_x1.clear();
				snowflake_x1 = null;
			}
			if (snowflake_x2 != null) {
				snowflake_x2.clear();
				snowflake_x2 = null;
			}
			if (snowflake_x3 != null) {
				snowflake_x3.clear();
				snowflake_x3 = null;
			}
		} catch (Exception e) {

		}
	}
}
