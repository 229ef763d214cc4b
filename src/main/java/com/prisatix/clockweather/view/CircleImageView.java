/*
 * Draws an ImageView clipped to the largest circle centred in the view. Every constructor switches
 * to a software layer because clipPath is not supported on hardware-accelerated canvases in older
 * Android versions. The clip is set before super.onDraw, so the image is painted only inside the
 * circle.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	public CircleImageView(Context context) {
		super(context);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// 将图片裁剪为圆形
	protected void onDraw(Canvas canvas) {
		Path clipPath = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		// The radius comes from the shorter side, for example a 200x100 view gets a circle of
		// radius 50 centred at (100, 50).
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
