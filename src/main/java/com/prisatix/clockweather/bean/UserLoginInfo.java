/*
 * Response whose data carries uid, nick, avatar address and three int flags that are compared with
 * the constants here.
 */
package com.prisatix.clockweather.bean;

public class UserLoginInfo extends BaseInfo{
	public static final int ACCOUNTEXIST = 1;
	public static final int ACCOUNTNOEXIST = 0;
	public static final int PASSWORDRIGHT = 1;
	public static final int PASSWORDWRONG = 0;
	/**
	 * Unlike the other pairs, a successful login is 0 and a failed one is 1.
	 */
	public static final int LOGINSUCCESS = 0;
	public static final int LOGINFAILURE = 1;
	public Data data;
	
	public class Data{
		public String uid;
		public String nick;
		public String avatarurl;
		public int accountIsExist;
		public int passwordIsRight;
		public int islogin;
	}
}
