/*
 * Response listing entries with id, address and photo; livetype starts at 0 for each.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

public class LivesListInfo extends BaseInfo{

	public List<Data> data;
	

    public class Data {
    	public int livetype = 0;
        public String id;
        public String address;
        public String photo;
    }
}
