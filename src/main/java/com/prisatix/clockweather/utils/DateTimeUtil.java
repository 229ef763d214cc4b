/*
 * Formats millisecond times with SimpleDateFormat in the Chinese locale. Clock times use the
 * device's default time zone, while durations use UTC so that no zone offset is added.
 */
package com.prisatix.clockweather.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	public static String getSystemDateTime(String pattern) {
		return getSystemDateTime(pattern, System.currentTimeMillis());
	}

	public static String getSystemDateTime(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	/**
	 * 时长（毫秒）格式化，如 "mm:ss"
	 */
	public static String getTime(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// With UTC, 90000 ms formatted as "mm:ss" gives "01:30" in every device time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}
}
