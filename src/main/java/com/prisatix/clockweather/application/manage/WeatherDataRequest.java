/*
 * Runs one blocking HTTP GET and returns the body as a string, or null on a non-200 status or any
 * exception.
 */
package com.prisatix.clockweather.application.manage;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 天气数据请求（同步GET，需在子线程调用）
 */
public class WeatherDataRequest {

	/**
	 * 返回请求结果，失败时返回null
	 */
	public static String connServerForResult(Context context, String url) {
		String result = null;
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// Any status but 200 leaves result null, the same as an exception.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// UTF-8 applies only when the response declares no charset of its own.
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
