/*
 * Response whose isregister flag is compared with NOREGISTER or HAVEREGISTER.
 */
package com.prisatix.clockweather.bean;

public class UserRegisterInfo extends BaseInfo{
	
	public int isregister;
	public static final int NOREGISTER = 0;
	public static final int HAVEREGISTER = 1;
	
}
