/*
 * Title bar that inflates title_commom into itself and keeps its three text views for later calls.
 * A background set in XML is kept, and the default title_bg is applied only when none is given.
 * Callers set the title text and turn on the left or right button by giving it a drawable and a
 * click listener.
 */
package com.prisatix.clockweather.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.threemobileweather.R;

/**
 * 标题栏：左按钮、标题、右按钮（布局 title_commom）。左右按钮在初始化之前不显示。
 */
public class CommonTitleView extends RelativeLayout {
	private TextView txtLeft, txtTitle, txtRight;

	public CommonTitleView(Context context) {
		super(context);
		init(context);
	}

	public CommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.title_bg);
		}
		LayoutInflater.from(context).inflate(R.layout.title_commom, this);
		txtLeft = (TextView) findViewById(R.id.txt_tltleView_left);
		txtTitle = (TextView) findViewById(R.id.txt_tltleView_title);
		txtRight = (TextView) findViewById(R.id.txt_tltleView_right);
	}

	/** 设置标题 */
	public void setTitleContent(String title) {
		txtTitle.setText(title);
	}

	/** 返回按钮，点击关闭当前界面 */
	public void initBackButton(final Activity activity) {
		initLeftButton(activity, R.drawable.back_select, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		txtLeft.setText("返回");
	}

	public void initLeftButton(Activity activity, int drawable, OnClickListener listener) {
		initButton(txtLeft, drawable, listener);
	}

	public void initRightButton(Activity activity, int drawable, OnClickListener listener) {
		initButton(txtRight, drawable, listener);
	}

	/**
	 * Shared by both sides. It sets the drawable as the button's background rather than as an
	 * icon, attaches the listener and makes the button visible; this is the only place in this
	 * class that shows the buttons.
	 */
	private void initButton(TextView button, int drawable, OnClickListener listener) {
		button.setBackgroundResource(drawable);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
