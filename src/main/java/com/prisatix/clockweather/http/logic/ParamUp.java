/*
 * Holds the settings for one HTTP request: address, method, GET query or POST form, optional
 * binary body, headers, and cookie and auth flags. requestType and contentType decide which of the
 * other fields apply.
 */
package com.prisatix.clockweather.http.logic;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 请求参数
 */
public class ParamUp {
	public String type; // 请求地址
	public int requestType; // 0: GET, 1: POST
	public String getRequestParams; // GET参数
	public List<NameValuePair> postRequestParams; // POST表单
	public int cookieAction;
	public int contentType; // 0: 键值对表单, 1: 二进制数据
	public byte[] binaryData;
	public Map<String, String> mHeaderParamsMap;
	public boolean needAuth;
}
