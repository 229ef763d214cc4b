/*
 * Response carrying a list of comments, each with avatar, nickname, text and creation time.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

public class CriticismListInfo extends BaseInfo{
	public List<Data> data;

	public class Data {
		
		public String avatar;
		public String nick;
		public String content;
		public long createtime;
	}
}
