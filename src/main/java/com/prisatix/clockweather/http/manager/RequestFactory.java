/*
 * Sends one HTTP request through HttpApp, parses the returned JSON text into an object of the
 * class given to request() and hands it to the registered result listener. request() fills fixed
 * ParamUp fields, starts a timeout timer on a Handler and begins the call. The response callback
 * stops the timer before parsing. If the timer fires first and a timeout listener is set, the
 * request is cancelled and that listener runs instead.
 */
package com.prisatix.clockweather.http.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.http.logic.HttpApp;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamDown;
import com.prisatix.clockweather.http.logic.ParamUp;

/**
 * 请求工厂
 */
public class RequestFactory<T> {

	private Context mContext;
	private OnResultListener mListener = null;
	private HttpTimeoutListener mTimeoutListener = null; // 超时监听事件
	/**
	 * Read when request() posts the timeout, so a new value from SetOnTimeoutListener applies only
	 * to requests started afterwards.
	 */
	private int mTimeoutDelay = 30000; // 超时时间，单位毫秒
	private Handler mTimeoutHandler = new Handler(); // 超时Handler
	private Class<? extends T> mClazz;
	private T classResult;
	public interface OnResultListener<E> {
		public int OnResultHandle(E resultData);
	}

	private HttpApp httpApp;
	
	
	public RequestFactory(Context c) {
		this.mContext = c;
	}

	public void request(String action, ParamUp param, Class<? extends T> clazz) {
		this.mClazz = clazz;
		param.cookieAction = 2;
		param.type = action;
		param.contentType = 0;
		param.needAuth = false;
		startTimeoutHandler(); // Start Handler
		
		// Each call replaces this field with a new HttpApp, so RequestCancel reaches only the most
		// recent request.
		httpApp = new HttpApp(mContext);
		httpApp.AppRequestBegin(param,
				new HttpApp.AppOnRstListenerRegister() {
					@Override
					public int AppRstListenerRegister(ParamDown rst) {
						stopTimeoutHandler(); // Stop Handler
						RequestHandle(rst);
						return 0;
					}
				});
	}
	
	public void RequestCancel(){
		if (httpApp != null) {
			httpApp.AppRequestCancel();
		}
	}
	
	/**
	 * Holds the raw JSON of the last non-null response, for callers that need the text as well as
	 * the parsed object.
	 */
	public String jsonResult;
	private void RequestHandle(ParamDown rst) {
		// A missing response still reaches the listener, as null.
		if (rst == null) {
			if (mListener != null) {
				mListener.OnResultHandle(null);
			}
		} else {
			// Parse Json at here
			jsonResult = rst.result;
			Log.e("jsonResult", jsonResult + " ");
			classResult = JsonUtil.parseJStr2Object(mClazz, jsonResult);
			
			if (mListener != null) {
				mListener.OnResultHandle(classResult);
			}
		}
	}

	// 请求结果监听器注册
	public void SetOnResultListener(OnResultListener listener) {
		this.mListener = listener;
	}

	// 超时监听器注册
	public void SetOnTimeoutListener(HttpTimeoutListener listener, int time) {
		this.mTimeoutListener = listener;
		this.mTimeoutDelay = time;
	}

	// 启动超时机制Handler
	private void startTimeoutHandler() {
		if (mTimeoutHandler != null) {
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
			mTimeoutHandler.postDelayed(mTimeoutRunnable, mTimeoutDelay); // 设置请求超时时间
		}
	}

	// 关闭超时机制Handler
	private void stopTimeoutHandler() {
		mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
	}

	// 超时机制
	private Runnable mTimeoutRunnable = new Runnable() {
		public void run() {
			// With no timeout listener set, a timeout does nothing: the request is not cancelled
			// and the result listener may still fire later.
			if (mTimeoutListener != null) {
				RequestCancel(); // 取消网络请求
				mTimeoutListener.OnTimeoutHandle();
				stopTimeoutHandler();
			}
		}
	};
}
