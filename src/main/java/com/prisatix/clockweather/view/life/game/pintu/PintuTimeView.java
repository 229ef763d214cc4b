/*
 * Draws a time string centred horizontally: a clock image, then the digits, with a dot image in
 * place of a colon when the string contains one. drawNumber computes the left edge and hands each
 * run of digits to drawText with its own start x.
 */
package com.prisatix.clockweather.view.life.game.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.prisatix.clockweather.application.activity.life.game.BitmapRes;

/**
 * 关于游戏界面中的时间的view
 * 
 * 
 */
public class PintuTimeView extends PintuStateView {
	/**
	 * 表的宽度
	 */
	private int jishiW;
	/**
	 * 表的高度
	 */
	private int jishiH;
	/**
	 * 中间点的图片
	 */
	private Bitmap dian;
	/**
	 * 表的图片
	 */
	private Bitmap jishi;

	/**
	 * 绘制数组开始的位置
	 */
	private int startX;

	public PintuTimeView(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化图片
	 */
	private void init() {
		jishi = BitmapRes.jishi;
		dian = BitmapRes.dian;
		jishiW = jishi.getWidth();
		jishiH = jishi.getHeight();
	}

	public PintuTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PintuTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void drawNumber(Canvas canvas) {
		// The width counts the colon as one numberWidth slot, since it is part of number.length():
		// for "1:05" with viewWidth 200, jishiW 30 and numberWidth 10, startX = 100 - (30 + 40) /
		// 2 = 65.
		startX = viewWidth / 2 - (jishiW + number.length() * numberWidth)
				/ 2;
		canvas.drawBitmap(jishi, startX,
				viewHeight / 2 - jishiH / 2, null);
		if (number.contains(":")) {
			// Only the first two pieces of the split are drawn.
			String[] s = number.split(":");
			drawText(canvas, s[0], startX + jishiW); // 画前半部分数字
			// Continuing that example, "1" is drawn at 95, the dot at 105, and "05" from 115 after
			// one slot is skipped for the dot.
			canvas.drawBitmap(dian, startX + jishiW + s[0].length()
					* numberWidth, viewHeight / 2 - numberHeight / 2, null);
			drawText(canvas, s[1], startX + jishiW + s[0].length()
					* numberWidth + numberWidth);
		} else {
			drawText(canvas, number, startX + jishiW);
		}
	}

	/**
	 * 画出时间字符串
	 * 
	 * @param canvas
	 *            画板
	 * @param string
	 *            需要绘制的字符串
	 * @param left
	 *            绘制开始的坐标
	 */
	private void drawText(Canvas canvas, String string, int left) {

		// left is the starting x coordinate. The string must hold only digits, since ch - '0'
		// indexes numbers.
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			canvas.drawBitmap(numbers[ch - '0'], left + numberWidth * i,
					viewHeight / 2 - numberHeight / 2, null);
		}
	}
}
