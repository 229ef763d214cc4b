/*
 * Performs blocking HTTP GET and POST calls with the Apache client and stores the response body in
 * a ParamDown. GET adds a query string and uses fixed timeouts. POST sends a UTF-8 form or a raw
 * byte body chosen by contentType, and may keep the client's cookie store. Both methods write into
 * the same ParamDown field, so every call on one instance returns that same object with its result
 * replaced.
 */
package com.prisatix.clockweather.http.logic;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPlatform {
	private ParamDown mHttpDownContent = new ParamDown();

	private static final String CUSTOM_HEAD_NAME = "Authorization";
	private static final String CONTENT_TYPE = "application/json";

	String TAG = "HttpPlatform";
	
	/**
	 * Static, so a cookie store saved by one instance is seen by all of them.
	 */
	private static CookieStore cookieStore= null;

	public ParamDown httpGet(ParamUp httpUpContent) {
		String url = httpUpContent.type;
		String getRequestParams = httpUpContent.getRequestParams;
		// The query string is appended as given, without encoding.
		if (getRequestParams != null && !getRequestParams.equals("")) {
			url = url + "?" + getRequestParams;
		}

		String response = null;
		// 链接超时
		int timeoutConnection = 3000;
		// Set the default socket timeout (SO_TIMEOUT)
		// 读取数据超时
		int timeoutSocket = 5000;
		// The connection must be set up within 3000 ms, and a read may wait no more than 5000 ms
		// between data.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// For a 200 response the body is read with the entity's own charset.
			if (responseCode == HttpStatus.SC_OK) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else {
				// For any other status the result is a text label followed by the code, such as
				// the label plus 404.
				response = "返回码：" + responseCode;
			}
		} catch (Exception e) {
			// If the call throws, response stays null and the result becomes null.
			System.out.println(e);
		}
		// Each call builds its own client and shuts it down here.
		httpClient.getConnectionManager().shutdown();
		mHttpDownContent.result = response;
		return mHttpDownContent;
	}

	/**
	 * Returns the shared ParamDown on success and null if the request throws.
	 */
	public ParamDown HttpPost(ParamUp httpUpContent) {
		int is_need_cookie = httpUpContent.cookieAction;
		String url = httpUpContent.type;
		List<NameValuePair> postRequestParams = httpUpContent.postRequestParams;
		int contentType = httpUpContent.contentType;
		byte[] binary_data_content = httpUpContent.binaryData;

		// 创建HttpPost对象
		HttpPost httpPost = new HttpPost(url);
		DefaultHttpClient client = new DefaultHttpClient();
		Log.d(TAG, "============HttpPost============");
		// 0 sends a URL-encoded form, 1 sends headers and raw bytes, and any other value sends no
		// body.
		switch (contentType) {
		case 0: // 键值对表单
			if (postRequestParams != null) {
				// 创建代表请求体的对象，使用UTF-8编码的表单
				String auth = "";
				try {
					// If UTF-8 were not supported, the request would go out with no body.
					UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(postRequestParams, "UTF-8");
					Log.d(TAG, "auth:" + auth);
					Log.d(TAG, "stringEntity:" + reqEntity.toString());
					httpPost.setEntity(reqEntity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1: // 二进制数据
			// Headers from mHeaderParamsMap are added only for binary requests.
			if (httpUpContent.mHeaderParamsMap != null && httpUpContent.mHeaderParamsMap.size() > 0) {
				Set<String> keys = httpUpContent.mHeaderParamsMap.keySet();
				for (String key : keys) {
					httpPost.addHeader(key, httpUpContent.mHeaderParamsMap.get(key));
				}
			}
			// An empty or null byte array leaves the POST without a body.
			if (binary_data_content != null && binary_data_content.length > 0) {
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(binary_data_content);
				byteArrayEntity.setContentType("application/octet-stream");
				httpPost.setEntity(byteArrayEntity);
			}
			break;
		default:
			break;
		}

		try {
			// 执行请求代表的对象
			HttpResponse response = client.execute(httpPost);
			// Only a cookieAction of 1 saves the cookie store.
			if(is_need_cookie == 1) {
				cookieStore =  client.getCookieStore();
			}
			// The body is read as UTF-8 whatever the status code, so error pages are returned as
			// the result too.
			String respondEntityString = EntityUtils.toString(response.getEntity(), "UTF-8");
			mHttpDownContent.result = respondEntityString;
			return mHttpDownContent;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the body has been read, so the returned result is complete.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

}
