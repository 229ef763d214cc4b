/*
 * Hands each frame's locked canvas and the shared paint to a listener given at construction, so
 * the drawing code can live outside the view.
 */
package com.prisatix.clockweather.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 游戏View持有者
 *
 */
public class GameView extends BaseView{

	/** 绘图监听器 **/
	private RenderListerner renderListerner;

	public GameView(Context context,RenderListerner renderListerner) {
		super(context);
		this.renderListerner = renderListerner;
	}

	@Override
	protected void render(Canvas canvas, Paint paint) {
		renderListerner.render(canvas, paint);
	}

	public interface RenderListerner{

		void render(Canvas canvas, Paint paint);
	}

}
