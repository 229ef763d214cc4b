/*
 * Shows a failure message with a button that opens the system settings screen. setButtonVisibility
 * switches between two states: the network-check message with the button shown, or the plain
 * load-failure message with the button hidden. Both views are found once in onFinishInflate, after
 * inflation.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.threemobileweather.R;

public class LoadDataFailLinearLayout extends LinearLayout {
	private Context context;
	private TextView textView;
	private Button button;
	
	public LoadDataFailLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public LoadDataFailLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LoadDataFailLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//初始化控件
		textView = (TextView) findViewById(R.id.load_data_fail_tv);
		button = (Button) findViewById(R.id.load_data_fail_btn);
		
		// Any exception here is swallowed; if the button id is missing from the layout, no
		// listener is set and no error is reported.
		try {
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
					// Started from the context this view was built with, and ACTION_SETTINGS opens
					// the main settings screen.
					context.startActivity(mIntent);
				}
			});
		} catch (Exception e) {}
	}
	
	/**
	 * @param visible true-按钮可见，提示检查网络，点击该按钮可以跳转到系统设置界面；
	 * 		  false-按钮不可见，提示数据加载失败。
	 */
	public void setButtonVisibility(boolean visible){
		if(visible){
			textView.setText(R.string.please_check_the_network);
			button.setVisibility(View.VISIBLE);
		}else{
			textView.setText(R.string.load_data_fail);
			button.setVisibility(View.GONE);
		}
	}
}
