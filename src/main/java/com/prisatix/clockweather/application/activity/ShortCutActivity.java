/*
 * Launched from a shortcut, it brings the activity last recorded by SetActivityUtil to the front
 * if that activity is still alive, otherwise starts WelcomeActivity, then finishes itself.
 */
package com.prisatix.clockweather.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisatix.clockweather.utils.SetActivityUtil;

public class ShortCutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		Intent intent = new Intent();
		if(SetActivityUtil.getActivity() !=null && ! SetActivityUtil.getActivity().isFinishing()){
			intent.setClass(this, SetActivityUtil.getActivity().getClass());
		}else {
		intent.setClass(ShortCutActivity.this, WelcomeActivity.class);
		}
		// REORDER_TO_FRONT moves an existing instance of the target to the front instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
			
	}

}
