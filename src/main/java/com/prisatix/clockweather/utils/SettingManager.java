/*
 * Wraps the private SharedPreferences file "setting" behind a lazily created singleton. The
 * singleton is built from the application context, so holding it does not keep an Activity alive.
 * Generic reads and writes choose the int, boolean or string accessor from the value's runtime
 * type, and update times are longs stored per city. Every write uses commit, which saves before
 * returning.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置存储（一个SharedPreferences文件），读出的类型与默认值相同
 */
public class SettingManager {
	private static final String NAME = "setting";
	private static final String KEY_UPDATE_TIME = "update_time_";
	private static SettingManager instance;
	private SharedPreferences sp;

	private SettingManager(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SettingManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingManager(context.getApplicationContext());
		}
		return instance;
	}

	public Object readSetting(String key, Object defValue) {
		// The default value's type picks the getter. If a value of another type is stored under
		// the same key, the getter throws ClassCastException.
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		}
		// Any other default is cast to String, so it must be a String or null; a Long default, for
		// instance, would throw here.
		return sp.getString(key, (String) defValue);
	}

	public void writeSetting(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value == null) {
			editor.remove(key);
		} else {
			// Other objects are stored through toString, so a Long or Double written here comes
			// back only as a String.
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public void deleteAll() {
		sp.edit().clear().commit();
	}

	/**
	 * 城市天气的更新时间
	 */
	public long readUpdateTime(String cityName, long defValue) {
		// The key is the prefix plus the city name, for example update_time_Beijing, giving one
		// entry per city.
		return sp.getLong(KEY_UPDATE_TIME + cityName, defValue);
	}

	public void writeUpdateTime(String cityName, long time) {
		sp.edit().putLong(KEY_UPDATE_TIME + cityName, time).commit();
	}
}
