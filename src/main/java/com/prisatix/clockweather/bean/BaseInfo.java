/*
 * Status code and message shared by the response beans that extend this class.
 */
package com.prisatix.clockweather.bean;

import java.io.Serializable;

public class BaseInfo implements Serializable{
	
	public int status;
	public String message;
}
