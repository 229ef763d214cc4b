/*
 * Response listing Serializable entries, each with a logo, title, id and update time.
 */
package com.prisatix.clockweather.bean;

import java.io.Serializable;
import java.util.List;

public class JokeListInfo extends BaseInfo{
	public List<Data> data;


	public class Data implements Serializable{
		public String logo;
		public String title;
		public String id;
		public long updatetime;

	}
}
