/*
 * Response whose Serializable data holds uid, token, secret and profile fields, each defaulting to
 * an empty string.
 */
package com.prisatix.clockweather.bean;

import java.io.Serializable;

public class LoginInfo extends BaseInfo{
	public Data data;
	
	public class Data implements Serializable{	

		/**
		 * A fixed serialVersionUID keeps the serialized form's version stable.
		 */
		private static final long serialVersionUID = 7478061976591481348L;
		public String uid="";
		public String token="";
		public String secret="";
		public String avatar="";
		public String account="";
		public String nick="";
		public String address="";
		public String phone="";
	}
}
