/*
 * Sets up a WebView with JavaScript enabled and a client that keeps link navigation inside the
 * view, then loads the first URL. Load errors reach the given monitor as the error's description
 * text.
 */
package com.prisatix.clockweather.utils;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisatix.clockweather.application.manage.WebMonitorInterface;

/**
 * 在WebView中打开网页，出错时通知 WebMonitorInterface
 */
public class NUtil {

	public void requestWebPage(Activity activity, WebView webView, String url,
			final WebMonitorInterface monitor) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps clicked links in this WebView
				// instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				monitor.onWebMonitorInterface(description);
			}
		});
		webView.loadUrl(url);
	}
}
