/*
 * Draws its image clipped to a rounded rectangle with a corner radius of 10 pixels. Each
 * constructor turns on a software layer, because path clipping is not supported by hardware
 * drawing on older Android versions.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	public MyImageView(Context context) {
		super(context);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// 将图片裁剪为圆角矩形
	protected void onDraw(Canvas canvas) {
        Path clipPath = new Path(); 
        int w = this.getWidth(); 
        int h = this.getHeight(); 
        // The path is rebuilt from the current size on every draw, and the clip is set before
        // super.onDraw, so the image is painted inside it.
        clipPath.addRoundRect(new RectF(0, 0, w, h), 10.0f, 10.0f, Path.Direction.CW); 
        canvas.clipPath(clipPath); 
        super.onDraw(canvas); 
    }
}
