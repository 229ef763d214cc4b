/*
 * Draws an overcast scene: a background stretched over the window minus an 80-pixel bottom strip,
 * bitmap1 twice and bitmap2 once at double size, and bitmap4 unscaled near three fifths of the
 * height, all moving right one pixel per frame. Bitmaps load on the first refurbishAnima call and
 * load again after recycleBitmap, while the layer positions carry over.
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

public class WeatherAnimaYinTian implements WeatherAnimaInterface {
	private Bitmap bitmapBg;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap4;

	/**
	 * Left edges in screen pixels of the three scaled layers (bitmap1, bitmap2, bitmap1); each
	 * grows by one per frame.
	 */
	int x1 = 0;
	int x2 = 0;
	int x3 = 0;

	/**
	 * Position of the unscaled bitmap4 layer; only x4 changes, y4 stays fixed after the first
	 * load.
	 */
	int x4 = 0;
	float y4 = 0;

	int bit1Width;
	int bit1Height;

	int bit2Width;
	int bit2Height;

	int bit4Width;
	int bit4Height;

	private Canvas canvas;
	private Paint paint;
	private Context context;
	private int windowWidth;
	private int windowHeight;

	private boolean isInit = false;
	private boolean isXY = false;

	public WeatherAnimaYinTian(Context context, Canvas canvas, Paint paint,
			int windowWidth, int windowHeight) {

		this.canvas = canvas;
		this.paint = paint;
		this.context = context;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}

	private void initData() {
		bitmapBg = MemoryExceptionImgUtils.getBitmapResId2File(720, 1200,
				R.drawable.weather_bg_yin, context);

		bitmap1 = BitmapUtil.readBitmap(context, R.drawable.weather_bg_duoyun_a);
		bitmap2 = BitmapUtil.readBitmap(context, R.drawable.weather_bg_duoyun_b);
		bitmap4 = BitmapUtil.readBitmap(context, R.drawable.fog_day_sheep);

		bit1Width = bitmap1.getWidth();
		bit1Height = bitmap1.getHeight();

		bit2Width = bitmap2.getWidth();
		bit2Height = bitmap2.getHeight();

		bit4Width = bitmap4.getWidth();
		bit4Height = bitmap4.getHeight();

		// isXY keeps these start offsets from being set again when initData reruns after
		// recycleBitmap, so the layers keep their current x positions.
		if (!isXY) {
			x1 = 0;
			x2 = -bit2Width;
			x3 = -bit1Width * 2;
			x4 = -bit4Width;

			// Integer division happens first: for windowHeight 1280, 1280 / 5 * 3 = 768, minus 30
			// gives 738.
			y4 = windowHeight / 5 * 3 - 30;

			isXY = true;
		}

	}

	@Override
	public void refurbishAnima() {
		if (!isInit) {
			initData();

			isInit = true;
		}
		RectF bgRect = new RectF(0, 0, windowWidth, windowHeight - 80);
		canvas.drawBitmap(bitmapBg, null, bgRect, null);

		// A layer wraps once its left edge passes windowWidth + 10. Resetting to -bit1Width * 2
		// puts it one full scaled width off the left: width 300 draws 600 wide, so it restarts at
		// -600 and slides back in.
		if (x1 >= windowWidth + 10) {
			x1 = -bit1Width * 2;
		}

		if (x2 >= windowWidth + 10) {
			x2 = -bit2Width * 2;
		}
		if (x3 >= windowWidth + 10) {
			x3 = -bit1Width * 2;
		}

		if (x4 >= windowWidth + 10) {
			// The cast truncates toward zero, so bit4Width 201 gives -301.5 and x4 becomes -301.
			x4 = (int) (-bit4Width * 1.5f);
		}

		// postScale runs before postTranslate, so the scale is about the origin and the offset
		// stays in screen pixels rather than being doubled; the pre-increment moves the layer
		// before it is drawn.
		Matrix m1 = new Matrix();
		m1.postScale(2, 2);
		m1.postTranslate(++x1, bit1Height - 10);
		canvas.drawBitmap(bitmap1, m1, paint);

		Matrix m2 = new Matrix();
		m2.postScale(2, 2);
		m2.postTranslate(++x2, bit2Height * 2);
		canvas.drawBitmap(bitmap2, m2, paint);

		Matrix m3 = new Matrix();
		m3.postScale(2, 2);
		m3.postTranslate(++x3, bit1Height - 10);
		canvas.drawBitmap(bitmap1, m3, paint);

		canvas.drawBitmap(bitmap4, ++x4, y4, paint);

	}

	@Override
	public void recycleBitmap() {
		isInit = false;
		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}

		if (bitmap2 != null) {
			bitmap2.recycle();
			bitmap2 = null;
		}

		if (bitmap4 != null) {
			bitmap4.recycle();
			bitmap4 = null;
		}

		if (bitmapBg != null) {
			bitmapBg.recycle();
			bitmapBg = null;
		}
	}
}
