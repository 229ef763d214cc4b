/*
 * Parses a JSON string into an object of the given class with Gson, returning null if parsing
 * throws.
 */
package com.prisatix.clockweather.http.jsonutil;

import com.google.gson.Gson;

public class JsonUtil {

	public static <T> T parseJStr2Object(Class<T> classOfT, String jsonStr) {
		T bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(jsonStr, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
