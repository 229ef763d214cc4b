/*
 * Stand-in for Umeng social's WeChat callback activity (a sign-in/sharing service; not served by any
 * registry here): it opens and finishes.
 */
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
