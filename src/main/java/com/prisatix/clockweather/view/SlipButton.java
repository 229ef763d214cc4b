/*
 * Draws an on/off switch as a rounded track with a round knob, with no bitmaps. onTouch updates
 * the finger position NowX, the sliding flag and the chosen state NowChoose, then calls
 * invalidate. onDraw reads those fields to pick the track colour and label and to place the knob.
 * The listener is called only when a release or cancel flips the state. setCheck changes the state
 * from code, and the change shows on the next redraw.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlipButton extends View implements View.OnTouchListener {
	private boolean NowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	private boolean OnSlip = false;// 记录用户是否在滑动的变量
	/**
	 * DownX is stored on touch down but never read; NowX drives both the drawing and the release
	 * logic.
	 */
	private float DownX, NowX;// 按下时的x,当前的x,
	private boolean isChecked;
	private boolean isChgLsnOn = false;
	private OnChangedListener ChgLsn;
	private int viewW,viewH;
	private Paint paint;
	private RectF rectF,rectF_slip;
	private float fontHeight;

	/**
	 * 设置背景颜色
	 */
	private final int color_bg_on = 0xFF4092D7;//滑块开的背景颜色
	private final int color_bg_off = 0xFFB2B2B2;//滑块关的背景颜色
	private final int color_bg_slip = 0xFFFFFFFF;//滑块的颜色
	

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 设置抗锯齿画笔
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setTextSize(25);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// A quarter of the text line height at size 25 is used both as the baseline offset and as
		// the horizontal gap for the labels.
		fontHeight = (fontMetrics.bottom-fontMetrics.top)/4;
		
		// 创建图形
		this.rectF = new RectF();
		this.rectF_slip = new RectF();
		
		// 设置触摸监听监听器
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFFFFFFF);//设置画布背景颜色
		float slip_left_new;// 滑块左边
		this.viewW = this.getWidth();
		this.viewH = this.getHeight();
		
		// 创建背景图形
		this.rectF.left = 0;
		this.rectF.top = 0;
		this.rectF.right = this.viewW;
		this.rectF.bottom = this.viewH;

		// Integer halves: with viewW 100 and viewH 40, the track turns blue once NowX reaches 50.
		if (NowX < (viewW / 2)) {// 滑块滑动到了左侧
			slip_left_new = NowX - (viewH / 2);
			
			this.paint.setColor(color_bg_off);
			canvas.drawRoundRect(this.rectF, (viewH / 2), (viewH / 2), this.paint);
			this.paint.setColor(Color.WHITE);
			//绘画文字
			canvas.drawText("开", this.viewW - (viewH / 2) - (fontHeight*2), (viewH / 2) + fontHeight, this.paint);
		} else {// 滑块滑动到了右侧
			slip_left_new = (viewW - (viewH / 2));
			
			this.paint.setColor(color_bg_on);
			//绘画背景
			canvas.drawRoundRect(this.rectF, (viewH / 2), (viewH / 2), this.paint);
			this.paint.setColor(Color.WHITE);
			//绘画文字
			canvas.drawText("关", (viewH / 3), (viewH / 2) + fontHeight, this.paint);
		}
		
		// While sliding, the knob follows the finger centred on it; for example, NowX 70 gives a
		// left edge of 50, so the knob spans 52 to 88.
		if (OnSlip) {
			if (NowX >= (viewW)) {
				slip_left_new = (viewW - (viewH / 2));
			} else if (NowX < 0) {
				slip_left_new = 0;
			} else {
				slip_left_new = NowX - (viewH / 2);
			}
		} else {// 非滑动状态,根据当前开关状态设置滑块位置
			if (NowChoose) {// 根据传入的参数设置开关状态
				slip_left_new = (viewW - viewH);
				
				this.paint.setColor(color_bg_on);
				canvas.drawRoundRect(this.rectF, (viewH / 2), (viewH / 2), this.paint);
				this.paint.setColor(Color.WHITE);
				//绘画文字
				canvas.drawText("关", (viewH / 3), (viewH / 2) + fontHeight, this.paint);
			} else {
				slip_left_new = 0;
			}
		}
		// This one-off flag forces the on look for the first frame after setCheck(true) and is
		// then cleared, after which NowChoose keeps the state.
		if (isChecked) {
			this.paint.setColor(color_bg_on);
			canvas.drawRoundRect(this.rectF, (viewH / 2), (viewH / 2), this.paint);
			this.paint.setColor(Color.WHITE);
			//绘画文字
			canvas.drawText("关", (viewH / 3), (viewH / 2) + fontHeight, this.paint);
			
			slip_left_new = (viewW - viewH);
			this.isChecked = !isChecked;
		}
		
		// The knob stays inside the track: with viewW 100 and viewH 40, a left edge of 70 is cut
		// back to 60.
		if (slip_left_new < 0) {
			slip_left_new = 0;
		} else if (slip_left_new > (viewW - viewH)) {
			slip_left_new = (viewW - viewH);
		}
		
		// 设置游标的位置
		this.rectF_slip.left = slip_left_new + 2;
		this.rectF_slip.top = 2;
		this.rectF_slip.right = viewH + slip_left_new - 2;
		this.rectF_slip.bottom = viewH-2;
		//绘画滑块
		this.paint.setColor(color_bg_slip);
		canvas.drawRoundRect(this.rectF_slip, (viewH / 2), (viewH / 2), this.paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean LastChoose = NowChoose;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// viewW and viewH come from the last draw; returning false refuses the rest of the
			// gesture.
			if ((event.getX() > viewW) || (event.getY() > viewH)) {
				return false;
			}
			OnSlip = true;
			DownX = event.getX();
			NowX = DownX;
			break;
		
		case MotionEvent.ACTION_MOVE:
			NowX = event.getX();
			break;
		
		// A cancel decides by the last known NowX, because the event carries no final position to
		// trust.
		case MotionEvent.ACTION_CANCEL:
			OnSlip = false;
			LastChoose = NowChoose;
			if (NowX >= (viewW / 2)) {
				NowX = (viewW - (viewH / 2));
				NowChoose = true;
			} else {
				NowX -= (viewH / 2);
				NowChoose = false;
			}
			if (isChgLsnOn && (LastChoose != NowChoose)) {
				ChgLsn.OnChanged(NowChoose);
			}
			break;
		
		// A release decides by where the finger is now; for example, x 60 is at least 50, so the
		// switch turns on and NowX becomes 80.
		case MotionEvent.ACTION_UP:
			OnSlip = false;
			LastChoose = NowChoose;
			if (event.getX() >= (viewW / 2)) {
				NowX = (viewW - (viewH / 2));
				NowChoose = true;
			} else {
				NowX -= (viewH / 2);
				NowChoose = false;
			}
			// The listener fires only when the state actually changed, so a release on the side
			// the switch is already on stays silent.
			if (isChgLsnOn && (LastChoose != NowChoose)) {
				ChgLsn.OnChanged(NowChoose);
			}
			break;
		
		default:
			break;
		}
		invalidate();
		return true;
	}

	// 为SlipButton设置Listener,供设置回调监听接口使用
	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		ChgLsn = l;
	}

	// 开关状态变化的回调接口
	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
	
	/**
	 * 当checked=true时，表示滑块打开
	 * 当checked=false时，表示滑块关闭
	 */
	public void setCheck(boolean checked){
		// No invalidate here, so the new state appears when the view is next redrawn. Before the
		// first draw viewW is 0, so NowX becomes 0 either way.
		this.isChecked = checked;
		this.NowChoose = checked;
		// The track colour follows NowX, so it is moved to the chosen side too.
		this.NowX = checked ? viewW : 0;
	}
}
