/*
 * Draws a level number as bitmaps: a base image at the left edge, the digits of the inherited
 * number string after it, and a label image after the digits, each centred vertically in the view.
 */
package com.prisatix.clockweather.view.life.game.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.prisatix.clockweather.application.activity.life.game.BitmapRes;

/**
 * 关数view，这个view会在开始界面中显示多少关
 * 
 * 
 */
public class PintuLevelView extends PintuStateView {
	/**
	 * 底板的图片
	 */
	private Bitmap di;

	/**
	 * 关字的图片
	 */
	private Bitmap guan;

	public PintuLevelView(Context context) {
		super(context);
		init();
	}

	/**
	 * 载入图片
	 */
	private void init() {
		di = BitmapRes.di;
		guan = BitmapRes.guan;
	}

	public PintuLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PintuLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void drawNumber(Canvas canvas) {
		canvas.drawBitmap(di, 0, viewHeight / 2 - di.getHeight() / 2, null);
		drawText(canvas);
		// The label starts past the base and one numberWidth per digit: with a base 40 wide,
		// numberWidth 20 and number "12", the digits sit at 40 and 60 and the label at 80.
		canvas.drawBitmap(guan, di.getWidth() + number.length()
				* numberWidth, viewHeight / 2 - guan.getHeight() / 2, null);
	}

	/**
	 * 绘制数字
	 * 
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {
		for (int i = 0; i < number.length(); i++) {
			char ch = number.charAt(i);
			// Each character must be a digit 0 to 9, since ch - '0' indexes numbers.
			canvas.drawBitmap(numbers[ch - '0'],
					di.getWidth() + numberWidth * i, viewHeight / 2
							- numberHeight / 2, null);
		}
	}
}
