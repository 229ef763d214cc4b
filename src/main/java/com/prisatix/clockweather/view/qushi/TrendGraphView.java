/*
 * Draws a multi-day temperature trend. Each column shows a day icon and the high temperature above
 * a rounded bar that runs from the high to the low, with the low temperature and a night icon
 * below it. Data arrives through setQushiDatas. onDraw skips drawing when the list is null or has
 * fewer than four entries. On each draw, spaceHeightWidth must run before drawQuShi, because it
 * sets the scale, top margin and column centers that drawQuShi reads. One Paint is shared
 * throughout; drawQuShi changes its color per column and sets it back to white.
 */
package com.prisatix.clockweather.view.qushi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisatix.clockweather.bean.QushiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendGraphView extends View {
	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Half the bar width, and the radius of the circles that round the bar's ends.
	 */
	public static final int RECT_HALF_W = 20;
	/**
	 * Icon side length in pixels, used both to reserve vertical space and to center each icon on
	 * its column.
	 */
	public static final int BITMAPWH = 70;
	/**
	 * Column centers on the x axis, rebuilt on every draw.
	 */
	int[] temp_x;
	/**
	 * Vertical pixels per degree.
	 */
	int mSpace;
	private int topMargin;
	private int maxTemp;
	private int minTemp;
	private List<QushiData> qushiDatas;

	/**
	 * 接收设置的qushidatas
	 */
	public void setQushiDatas(List<QushiData> qushiDatas) {
		this.qushiDatas = qushiDatas;
	}

	public TrendGraphView(Context context) {
		super(context);
		init();
	}

	public TrendGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrendGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (qushiDatas == null)
			return;
		if (qushiDatas.size() < 4) {
			return;
		}
		viewWidth = getWidth();
		viewHeight = getHeight();
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		spaceHeightWidth(fontHeight);
		drawQuShi(fontHeight, canvas);
	}

	/**
	 * 绘制趋势图
	 */
	private void drawQuShi(float fontHeight, Canvas canvas) {
		// Only as many days as there are columns are drawn.
		int qushiSize = Math.min(qushiDatas.size(), temp_x.length);
		int temp_h = 0;
		int temp_l = 0;
		QushiData data = null;
		for (int i = 0; i < qushiSize; i++) {
			data = qushiDatas.get(i);
			// Screen y grows downward, so the warmest day maps to topMargin and cooler values sit lower,
			// mSpace pixels per degree.
			temp_h = topMargin + (maxTemp - data.ht) * mSpace;
			temp_l = topMargin + (maxTemp - data.lt) * mSpace;
			canvas.drawBitmap(data.img_day, temp_x[i] - BITMAPWH / 2,
					temp_h - fontHeight - BITMAPWH - 15, paint);
			canvas.drawText(data.ht + "℃", temp_x[i], temp_h - fontHeight,
					paint);
			// The first column is drawn in amber and the others in white.
			if (i == 0) {
				paint.setColor(0xffffc64d);
			} else {
				paint.setColor(0xffffffff);
			}
			canvas.drawCircle(temp_x[i], temp_h, RECT_HALF_W, paint);
			canvas.drawCircle(temp_x[i], temp_l, RECT_HALF_W, paint);
			// The rectangle spans the two circle centers, so together they form one capsule from
			// the high to the low.
			canvas.drawRect(temp_x[i] - RECT_HALF_W, temp_h,
					temp_x[i] + RECT_HALF_W, temp_l, paint);
			// Reset to white so the low-temperature text and the next column's high text are not
			// tinted.
			paint.setColor(0xffffffff);

			canvas.drawText(data.lt + "℃", temp_x[i],
					temp_l + fontHeight + 20, paint);
			canvas.drawBitmap(data.img_night, temp_x[i] - BITMAPWH / 2, temp_l
					+ fontHeight + 20, paint);
		}
	}

	/**
	 * 计算纵向间距和各列横坐标
	 */
	private void spaceHeightWidth(float font_h) {
		List<Integer> mTopTemp = new ArrayList<Integer>();
		List<Integer> mLowTemp = new ArrayList<Integer>();
		for (QushiData qushiData : qushiDatas) {
			mTopTemp.add(qushiData.ht);
			mLowTemp.add(qushiData.lt);
		}
		// The scale uses the highest high and the lowest low, so every bar fits between them.
		maxTemp = Collections.max(mTopTemp);
		minTemp = Collections.min(mLowTemp);
		int tempRange = maxTemp - minTemp;
		// Reserves room for two lines of text, two icons and 10 px of gaps, leaving the rest of
		// the height for the bars.
		int reservedHeight = (int) (10.f + font_h * 2 + BITMAPWH + BITMAPWH);
		// Leaves room above the warmest bar for its icon and its high-temperature text.
		topMargin = (int) ((font_h + BITMAPWH) + 5);
		// Integer division. For example, a height of 500 with a font height of 30 gives 210
		// reserved, and a 10-degree range gives 290 / 10 = 29 px per degree.
		mSpace = ((viewHeight - reservedHeight) / tempRange);
		temp_x = new int[5];
		int halfColumns = 1;
		int len = temp_x.length;
		for (int i = 0; i < len; i++) {
			// Places each center at an odd multiple of half a column. For example, width 500 gives
			// 500 / 5 / 2 = 50, so the centers are 50, 150, 250, 350 and 450.
			temp_x[i] = viewWidth / len / 2 * halfColumns;
			halfColumns += 2;
		}
	}

	/**
	 * 初始化Paint
	 */
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		// Centered alignment makes each drawText x coordinate the column center.
		paint.setTextSize(25.0f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * 获得宽度
	 */
	private int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int widthsize = MeasureSpec.getSize(widthMeasureSpec);// 得到父容器为其设置的宽度
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);// 得到宽度的测量模式
		// An exact spec uses the parent's size, and an unspecified spec falls back to the
		// horizontal padding.
		if (widthMode == MeasureSpec.EXACTLY) {
			result = widthsize;
		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
			result = getPaddingLeft() + getPaddingRight();
		} else {
			result = Math.min(widthsize, result);
		}
		return result;
	}

	/**
	 * 获得高度
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int heightsize = MeasureSpec.getSize(heightMeasureSpec);// 得到父容器为其设置的高度
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact spec takes the parent's height. Otherwise the result is only the vertical
		// padding, capped by the limit under AT_MOST.
		if (heightMode == MeasureSpec.EXACTLY) {
			result = heightsize;
		} else {
			result = getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				result = Math.min(heightsize, result);
			}
		}
		return result;
	}

}
