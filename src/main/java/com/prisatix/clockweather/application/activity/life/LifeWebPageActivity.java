/*
 * Shows a web page whose address and title arrive as the intent extras "data" and "title". With a
 * network connection, NUtil loads the address into the WebView, and the monitor callback passed to
 * it does nothing. Without one, the web view is hidden and the load-failure layout is shown with
 * its button. The back key steps through the web view's history before leaving the screen.
 */
package com.prisatix.clockweather.application.activity.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.prisatix.clockweather.application.manage.WebMonitorInterface;
import com.prisatix.clockweather.utils.NUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.threemobileweather.R;

public class LifeWebPageActivity extends Activity {

	private Intent intent;
	private String title, url;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		url = intent.getStringExtra("data");
		title = intent.getStringExtra("title");

		setContentView(R.layout.activity_webpage);
		initView();
	}

	private void initView() {
		CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		// The title extra is optional; when it is absent, the title view keeps its content from
		// the layout.
		if (title != null)
			commonTitleView.setTitleContent(title);
		commonTitleView.initBackButton(this);
		LoadDataFailLinearLayout loadDataFailLinearLayout = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
		webview = (WebView) findViewById(R.id.webview);
		if (NetUtil.isNetConnected(this)) {
			loadDataFailLinearLayout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			// Any exception from starting the load is caught and ignored, so the web view stays
			// visible even if nothing loads.
			try {
				new NUtil().requestWebPage(this, webview, url,
						new WebMonitorInterface() {
							
							@Override
							public void onWebMonitorInterface(String data) {
							}
						});
			} catch (Exception e) {
			}

		} else {
			webview.setVisibility(View.GONE);
			loadDataFailLinearLayout.setVisibility(View.VISIBLE);
			// The failure layout is shown with its button when there is no connection at creation
			// time; the page is not loaded later on its own.
			loadDataFailLinearLayout.setButtonVisibility(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web view's history. Once there is none, the activity
		// handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
