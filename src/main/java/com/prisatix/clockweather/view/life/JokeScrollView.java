/*
 * Reports top and bottom transitions of a ScrollView to one listener, judged against the first
 * child's measured height; with no listener or no child, nothing is tracked.
 */
package com.prisatix.clockweather.view.life;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滑到顶部或底部时通知监听器，每次到达只通知一次
 */
public class JokeScrollView extends ScrollView {
	private OnBorderListener onBorderListener;
	/**
	 * isTop starts true, so a first scroll event at position 0 does not report onTop.
	 */
	private boolean isTop = true, isBottom;

	public JokeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		boolean top = t <= 0;
		// Counts as bottom when the visible bottom edge reaches the child's height: a 1000 px
		// child, a 400 px view and scrollY 600 give 1000 >= 1000. A child shorter than the view
		// counts as bottom on every scroll.
		boolean bottom = t + getHeight() >= getChildAt(0).getMeasuredHeight();
		if (top && !isTop) {
			onBorderListener.onTop();
		}
		if (bottom && !isBottom) {
			onBorderListener.onBottom();
		}
		isTop = top;
		isBottom = bottom;
	}

	public interface OnBorderListener {
		/** 到达顶部 */
		void onTop();

		/** 到达底部 */
		void onBottom();
	}
}
