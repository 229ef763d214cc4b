/*
 * Parses push message strings: after trimming, a leading digit is the message type, and the text
 * after the first '#' is its value.
 */
package com.prisatix.clockweather.application.push;

import java.util.regex.Pattern;

public class MessageUtil {

	/**
	 * 获得推送消息的类型
	 * 
	 * @param message
	 *            源消息
	 * @return 推送消息的类型
	 */
	public static int getPushType(String message) {
		int type = -1;
		if (message != null && !message.trim().equals("")) {
			message = message.trim();
			//判断消息的长度
			int len = message.length();
			if (len == 1) {//当长度等于1时
				if(isNumeric(message)){
					// A single non-digit character leaves type at -1; a lone digit gives 0 to 9.
					type =  new Integer(message);//把String 转成int；
				}
			} else {//长度大于1时，取第一位
				// Only the first character counts, so "12#x" gives type 1, never 12.
				message = message.substring(0, 1);
				if(isNumeric(message))
				{
					type = new Integer(message);
				}
			}

		}

		return type;
	}

	/**
	 * 获得推送内容的值
	 * @param message 源消息
	 * @return 推送消息的value
	 */
	public static String getPushValue(String message) {
		String separator = "#";
		String param = "";
		if (message != null && !message.trim().equals("")) {
			//去除两边空格
			message = message.trim();
			//判断消息长度
			int len = message.length();
	
			// Messages of one or two characters give "". Without '#', indexOf returns -1, so the
			// whole trimmed message comes back: "abc" gives "abc", "1#x" gives "x".
			if (len > 2) {//长度大于2时，第一个#之后的内容为消息值
				param = message.substring(message.indexOf(separator) + 1, len);
				param = param.trim();
			}
		}
		return param;
	}

	/**
	 * 判断字符串类型是否为数字类型
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){ 
		   // The * quantifier also matches the empty string.
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   return pattern.matcher(str).matches();    
	}

}
