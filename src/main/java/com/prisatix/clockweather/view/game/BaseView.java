/*
 * Runs a background frame loop that repeatedly locks the surface's canvas, clears it, lets the
 * subclass draw on it, and posts it to the screen. A surface callback starts the loop thread when
 * the surface is created, then stops and joins it when the surface is destroyed. The volatile
 * running flag is the only stop signal shared between the two threads.
 */
package com.prisatix.clockweather.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * surfaceview 基类，提供了部分通用模式的实现. 子类只需实现绘图方法
 * 
 */
public abstract class BaseView extends SurfaceView implements Runnable{
	/** 游戏是否正在运行 **/
	volatile boolean running;
	/** 用于绘图的 SurfaceHolder 实例 **/
	SurfaceHolder holder;
	/** 绘图所用的 Paint 实例 **/
	Paint paint;
	/** 帧循环所在的线程实例 **/
	public Thread thread;

	/**
	 * 构造方法，传入 Context
	 *
	 * @param context
	 */
	public BaseView(Context context) {
		super(context);

		holder = getHolder();
		// Registering this callback is what starts and stops the frame thread, so run is never
		// started without it.
		holder.addCallback(new SurfaceListener());
		
		// One Paint is reused for every frame and passed to render, so any setting a subclass
		// changes carries over to later frames.
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(25);
		paint.setColor(Color.parseColor("#ff0000"));
		
	}

	/**
	 * 绘制每一帧画面，画布已由帧循环锁定。每一画面上的元素将在此方法内被绘制。
	 *
	 * @param canvas
	 *            用于绘图的画布。
	 * @param paint
	 *            用于绘图所要画画笔对象
	 */
	protected abstract void render(Canvas canvas, Paint paint);

	/**
	 * 帧循环方法
	 */
	@Override
	public void run() {
		// Once surfaceDestroyed clears the flag, the loop finishes its current frame and ends.
		while (running) {
			Canvas canvas = null;

			// 锁定 Canvas 并渲染画面
			try {
				canvas = holder.lockCanvas();
				// Clearing with the CLEAR mode wipes the previous frame's pixels, so each frame is
				// drawn from an empty canvas.
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				paint.setFilterBitmap(true);
				render(canvas, paint);
			} catch (Exception e) {
			} finally {
				// Only a canvas that was actually locked is unlocked and posted.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);

				// 暂停 10 毫秒，控制帧速率
				try {
					// The 10 ms pause caps the loop at about 100 frames per second, before
					// counting render time.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * SurfaceHolder 的 3 个回调方法
	 */
	private class SurfaceListener implements SurfaceHolder.Callback {

		// 被创建，启动游戏主线程
		public void surfaceCreated(SurfaceHolder holder) {
			// The flag is set before the thread starts so that the loop's first check passes.
			running = true;
			thread = new Thread(BaseView.this);
			thread.start();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		// 被销毁，同步等待游戏线程销毁
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the flag and then joining blocks this callback until the loop has exited.
			running = false;
			if(thread!=null&&thread.isAlive())
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}


}
