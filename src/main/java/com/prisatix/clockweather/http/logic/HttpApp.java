/*
 * Wraps HttpClient for app-level requests. It turns a ParamUp's request name into a full URL and
 * starts the asynchronous call. Before the caller's listener sees the response, it strips carriage
 * returns and escapes newlines. Static helpers add common fields to JSON request bodies.
 */
package com.prisatix.clockweather.http.logic;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApp {
	public static final boolean DEBUG = true;

	public static final String BASE_HTTP_URL = "http://weather.appserver.example/clockweather/commen!";
	private HttpClient mHttpClient;

	private ParamUp mHttpUpContent;

	public static final String APP_KEY = "YOUR_APP_KEY";

	public static final String APP_SECRET = "YOUR_APP_SECRET";

	public static final String API_VERSION = "1.2";

	public static final String OS_SIGN = "android";

	public interface AppOnRstListenerRegister {
		public int AppRstListenerRegister(ParamDown rst);
	}

	/**
	 * Only one listener is held, so a new AppRequestBegin replaces the listener of any earlier
	 * request.
	 */
	private AppOnRstListenerRegister mOnRstListenerRegister = null;

	/**
	 * Example: RequestName.WEATHERDATA gives BASE_HTTP_URL followed by "weatherdata.action".
	 */
	public static String GetURLFromType(String request_type) {
		return BASE_HTTP_URL + request_type;
	}

	/**
	 * Sends the "hash" key with an empty value.
	 */
	public static void putHashParam(JSONObject json) throws JSONException {
		json.put(RespondType.HASH, "");
	}

	public static void putCommonParam(JSONObject json) throws JSONException {
		json.put("res_msg", "yes");
		json.put("ver", API_VERSION);
		json.put("in_sign", OS_SIGN);
	}

	public HttpApp(Context context) {
		mHttpClient = new HttpClient();
	}

	public void AppRequestBegin(ParamUp paramUp, AppOnRstListenerRegister listener) {
		mOnRstListenerRegister = listener;
		mHttpUpContent = paramUp;
		// paramUp.type is overwritten in place, so passing the same ParamUp again would prefix the
		// base URL twice.
		mHttpUpContent.type = GetURLFromType(paramUp.type);
		mHttpClient.HttpClientBegin(mHttpUpContent, new HttpClient.OnRstListenerRegister() {
			@Override
			public int RstListenerRegister(ParamDown rst) {
				// A line feed becomes the two characters backslash and n, so the text stays on one
				// line.
				try {
					rst.result = rst.result.replace("\r", "");
					rst.result = rst.result.replace("\n", "\\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If rst or its result is null, the exception above is caught and rst still
				// reaches the listener unchanged.
				mOnRstListenerRegister.AppRstListenerRegister(rst);
				return 1;
			}
		});
	}

	public void AppRequestCancel() {
		mHttpClient.HttpClientCancel();
	}

	public boolean AppRequestIsCancel() {
		return mHttpClient.IsCancelled();
	}
}
