/*
 * Holds a response body as text, starting as an empty string.
 */
package com.prisatix.clockweather.http.logic;

public class ParamDown {
	public String result = "";
}
