/*
 * Response that adds an array of logo addresses to BaseInfo's status fields.
 */
package com.prisatix.clockweather.bean;

public class GameAdInfo extends BaseInfo{

	public String[] logurl;
	
}
