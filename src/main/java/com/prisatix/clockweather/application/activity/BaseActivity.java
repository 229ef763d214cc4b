/*
 * Abstract base whose onResume records the resumed activity with SetActivityUtil; subclasses must
 * implement initView.
 */
package com.prisatix.clockweather.application.activity;

import android.app.Activity;

import com.prisatix.clockweather.utils.SetActivityUtil;

public abstract class BaseActivity extends Activity {
	public abstract void initView();
	protected void onResume() {
		super.onResume();	
		SetActivityUtil.setActivity(BaseActivity.this);	
	}
	
}
