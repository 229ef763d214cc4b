/*
 * Draws a step count right-aligned in the view: the digits end at the right edge and a base image
 * sits just left of them, all centred vertically.
 */
package com.prisatix.clockweather.view.life.game.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.prisatix.clockweather.application.activity.life.game.BitmapRes;

/**
 * 步数view，这个view会在开始界面中显示走了多少步
 * 
 * 
 */
public class PintuStepView extends PintuStateView {
	/**
	 * 步数的底板图片宽度
	 */
	private int bw;
	/**
	 * 步数的底板图片高度
	 */
	private int bh;

	/**
	 * 步数的底板图片
	 */
	private Bitmap bushu;

	public PintuStepView(Context context) {
		super(context);
		init();
	}

	public PintuStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PintuStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bushu = BitmapRes.bushu;
		bw = bushu.getWidth();
		bh = bushu.getHeight();
	}

	@Override
	protected void drawNumber(Canvas canvas) {
		// x = viewWidth - bw - width of all digits, so the base image moves left as the count
		// gains digits.
		canvas.drawBitmap(bushu, viewWidth - bw - number.length() * numberWidth,
				viewHeight / 2 - bh / 2, null);
		drawText(canvas);

	}

	/**
	 * 画出数字
	 * 
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {
		for (int i = number.length() - 1; i > -1; i--) {
			char ch = number.charAt(i);
			// Digit i lands numberWidth * (length - i) from the right edge: with viewWidth 200,
			// numberWidth 20 and "35", '3' is drawn at 160 and '5' at 180. The right-to-left loop
			// order does not change positions.
			canvas.drawBitmap(numbers[ch - '0'], viewWidth - numberWidth
					* (number.length() - i), viewHeight / 2 - numberHeight / 2,
					null);

		}
	}
}
