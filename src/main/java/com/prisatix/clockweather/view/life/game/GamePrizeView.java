/*
 * Draws an eight-sector prize wheel and animates it with a Runnable reposted every 20 ms on a
 * Handler. initAll must run before anything is drawn, and start marks the wheel as running.
 * setDirection sets the speed, the target sector and whether to slow down, and rotateEnable starts
 * the loop. While roating is false the wheel turns at a fixed speed. Once it is true, the loop
 * works out the distance to the target sector plus two turns, slows down, snaps onto the sector,
 * stops and reports that sector's prize text.
 */
package com.prisatix.clockweather.view.life.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 抽奖转盘：转动，setRoating(true)后减速并停在awards号扇区，然后回调showEndRotate(奖品)。
 * 0和3号扇区不中奖。
 */
public class GamePrizeView extends View {
	private static final String[] AWARDS = { "谢谢参与", "100元", "50元", "谢谢参与", "30元", "20元", "10元", "5元" };
	private static final int[] COLORS = { 0xFFFFC107, 0xFFFF8A65 };
	/**
	 * 45 degrees per sector.
	 */
	private static final float SECTOR = 360f / AWARDS.length;

	private Paint paint, textPaint;
	private Handler handler = new Handler();
	private RotateListener listener;
	private float angle;// 转盘当前角度
	private float speed;// 每帧转过的角度
	private int awards;// 停止的扇区
	private boolean roating;// 是否开始减速
	private boolean rotateEnabled;// 是否在转动
	private boolean running;
	private float remain = -1;// 减速时剩下的角度

	private Runnable loop = new Runnable() {
		@Override
		public void run() {
			// With either flag off, the loop ends without reposting; stopRotate also removes any
			// pending post.
			if (!rotateEnabled || !running) {
				return;
			}
			if (roating) {
				if (remain < 0) {
					// 多转两圈后停在awards扇区正上方
					float target = (360 - awards % AWARDS.length * SECTOR) % 360;
					// Forward distance to the target plus 720. With angle 100 and target 270: (270
					// - 100 + 360) % 360 + 720 = 890 degrees. This is computed once per slowdown,
					// and remain -1 marks it as not yet computed.
					remain = ((target - angle % 360) + 360) % 360 + 720;
				}
				// The step shrinks with the remaining distance but never exceeds speed. With speed
				// 30 and remain 890 the step is 30; at remain 10 it is 1.6. The +1 keeps it from
				// approaching zero.
				float step = Math.min(speed, remain * 0.06f + 1);
				// The last step lands exactly on the target instead of overshooting; then the loop
				// stops and the listener gets the prize text.
				if (step >= remain) {
					angle += remain;
					rotateDisable();
					invalidate();
					if (listener != null) {
						listener.showEndRotate(AWARDS[awards % AWARDS.length]);
					}
					return;
				}
				remain -= step;
				angle += step;
			} else {
				angle += speed;
			}
			invalidate();
			// About 50 frames a second while turning.
			handler.postDelayed(this, 20);
		}
	};

	public GamePrizeView(Context context) {
		super(context);
	}

	public GamePrizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initAll() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(28);
	}

	public void setonRotateListener(RotateListener listener) {
		this.listener = listener;
	}

	/** 开始显示转盘 */
	public void start() {
		running = true;
		invalidate();
	}

	/** 结束转盘 */
	public void stopRotate() {
		running = false;
		handler.removeCallbacks(loop);
	}

	public void setDirection(float speed, int awards, boolean roate) {
		this.speed = speed;
		this.awards = awards;
		this.roating = roate;
		// Forces the next slowdown to recompute its distance from the current angle.
		remain = -1;
	}

	public void rotateEnable() {
		rotateEnabled = true;
		// Removing the callback first keeps a single loop running if rotateEnable is called twice.
		handler.removeCallbacks(loop);
		handler.post(loop);
	}

	public void rotateDisable() {
		rotateEnabled = false;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public boolean isRoating() {
		return roating;
	}

	public void setRoating(boolean roating) {
		this.roating = roating;
	}

	public void setAwards(int awards) {
		this.awards = awards;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Keeps a 10 px margin. Nothing is drawn before initAll or when the view is too small for
		// a positive radius.
		float r = Math.min(getWidth(), getHeight()) / 2f - 10;
		if (paint == null || r <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		for (int i = 0; i < AWARDS.length; i++) {
			// i号扇区的中心在 angle + i*SECTOR（0度为正上方）
			float center = angle + i * SECTOR - 90;
			// Sectors 0 and 3 are grey; the rest alternate two colours by the parity of the index.
			paint.setColor(i == 0 || i == 3 ? Color.LTGRAY : COLORS[i % 2]);
			// Each wedge spans half a sector on each side of its centre.
			canvas.drawArc(oval, center - SECTOR / 2, SECTOR, true, paint);
			canvas.save();
			// Rotating by the sector's angle from the top lets the label be drawn straight above
			// the centre at 0.65 r and still land in the middle of its sector.
			canvas.rotate(center + 90, cx, cy);
			canvas.drawText(AWARDS[i], cx, cy - r * 0.65f, textPaint);
			canvas.restore();
		}
		// 顶部指针
		Path path = new Path();
		// The triangle runs from 10 px above the rim to 30 px inside it and stays fixed while the
		// wheel turns beneath it.
		path.moveTo(cx - 15, cy - r - 10);
		path.lineTo(cx + 15, cy - r - 10);
		path.lineTo(cx, cy - r + 30);
		path.close();
		paint.setColor(0xFF1565C0);
		canvas.drawPath(path, paint);
	}

	public interface RotateListener {
		/** 转盘停止，content为停住的扇区的奖品 */
		void showEndRotate(String content);
	}
}
