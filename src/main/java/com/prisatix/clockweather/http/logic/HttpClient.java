/*
 * Runs one HttpPlatform GET or POST on an AsyncTask and hands the ParamDown to a listener once the
 * task completes. The HttpPlatform instance is shared by every request from this client. Cancel
 * and status calls refer to the most recent task.
 */
package com.prisatix.clockweather.http.logic;

import android.os.AsyncTask;

public class HttpClient {

	private ParamUp mHttpUpContent;
	private ParamDown mDownContent;
	private AsyncRequest mRequest;

	public interface OnRstListenerRegister {
		public int RstListenerRegister(ParamDown rst);
	}

	private OnRstListenerRegister mOnRstListenerRegister = null;

	private HttpPlatform mHttpPlatform = new HttpPlatform();

	/**
	 * Each call makes a new AsyncTask, as an AsyncTask can execute only once.
	 */
	private boolean Begin(ParamUp paramUp) {
		this.mHttpUpContent = paramUp;
		mRequest = new AsyncRequest();
		mRequest.execute(mHttpUpContent);
		return true;
	}

	public void HttpClientBegin(ParamUp paramUp, OnRstListenerRegister listener) {
		mOnRstListenerRegister = listener;
		Begin(paramUp);
	}

	/**
	 * Needs an earlier HttpClientBegin, since mRequest is null until then; a cancelled task does
	 * not reach onPostExecute.
	 */
	public void HttpClientCancel() {
		mRequest.cancel(true);
	}

	public boolean IsCancelled() {
		return mRequest.isCancelled();
	}

	private class AsyncRequest extends AsyncTask<ParamUp, Void, ParamDown> {
		@Override
		protected ParamDown doInBackground(ParamUp... param) {
			// A null ParamUp leaves requestType at -1, so no request is made.
			int requestType = -1;
			ParamUp up = param[0];
			if (up != null) {
				requestType = up.requestType;
			}
			// 0: GET, 1: POST
			if (requestType == 0) {
				mDownContent = mHttpPlatform.httpGet(up);
			} else if (requestType == 1) {
				mDownContent = mHttpPlatform.HttpPost(up);
			}
			// For a request type other than 0 or 1, the previous result is returned, or null if
			// none was made.
			return mDownContent;
		}

		@Override
		protected void onPostExecute(ParamDown down) {
			// Runs on the main thread after doInBackground returns.
			if (mOnRstListenerRegister != null)
				mOnRstListenerRegister.RstListenerRegister(down);
		}
	}
}
