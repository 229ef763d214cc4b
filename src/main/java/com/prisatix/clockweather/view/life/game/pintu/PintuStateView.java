/*
 * Abstract base for views that draw a number string with digit bitmaps. Construction takes the
 * images from BitmapRes.numbers, so that array must already hold at least one bitmap, and the
 * first image's size becomes numberWidth and numberHeight. The view size is recorded in
 * onSizeChanged and stays 0 until the first layout. setNumber stores the text and invalidates, and
 * onDraw hands the canvas to the subclass's drawNumber, which does all the drawing.
 */
package com.prisatix.clockweather.view.life.game.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.prisatix.clockweather.application.activity.life.game.BitmapRes;

/**
 * 拼图界面上用数字图片显示的状态（时间、步数、关数）
 */
public abstract class PintuStateView extends View {
	protected String number = "0";
	protected Bitmap[] numbers;
	protected int numberWidth, numberHeight;
	protected int viewWidth, viewHeight;

	public PintuStateView(Context context) {
		super(context);
		init();
	}

	public PintuStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PintuStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		numbers = BitmapRes.numbers;
		numberWidth = numbers[0].getWidth();
		numberHeight = numbers[0].getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawNumber(canvas);
	}

	/** 绘制数字 */
	protected abstract void drawNumber(Canvas canvas);

	public void setNumber(String number) {
		this.number = number;
		invalidate();
	}
}
