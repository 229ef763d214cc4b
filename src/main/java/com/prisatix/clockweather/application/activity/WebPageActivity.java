/*
 * Shows the page whose URL arrives in the launching intent's "data" extra, under a title bar with
 * a back button. NUtil loads the page into the WebView, and the back key walks the page history
 * before closing the activity.
 */
package com.prisatix.clockweather.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.prisatix.clockweather.application.manage.WebMonitorInterface;
import com.prisatix.clockweather.utils.NUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

public class WebPageActivity extends Activity {
	private WebView webview;
	private Intent intent;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Null if the extra is absent; it is passed to NUtil without a check.
		url = intent.getStringExtra("data");
		setContentView(R.layout.activity_webpage);
		initView();
	}
	private void initView(){
		CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.setTitleContent(getString(R.string.app_name)
				+ " " + "消息");
		commonTitleView.initBackButton(this);
		webview = (WebView)findViewById(R.id.webview);
		// Any exception from loading is swallowed, so the activity stays open with whatever the
		// WebView shows.
		try {
			NUtil nUtil = new NUtil();
			nUtil.requestWebPage(this, webview, url, new WebMonitorInterface() {
				
				@Override
				public void onWebMonitorInterface(String url) {
					
				}
			});
		} catch (Exception e) {
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first steps through the page history. Once there is none, the activity handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
