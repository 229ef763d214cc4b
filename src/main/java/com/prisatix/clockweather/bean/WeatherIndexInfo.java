/*
 * Response carrying a list of Index entries, with a fixed serialVersionUID.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

public class WeatherIndexInfo extends BaseInfo{

	private static final long serialVersionUID = 242L;

	public List<Index> data;
	
}
