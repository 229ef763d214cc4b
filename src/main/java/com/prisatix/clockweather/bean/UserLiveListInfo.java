/*
 * Response listing entries with id, address, photo and creation time.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

public class UserLiveListInfo extends BaseInfo{
	public List<Data> data;

    public class Data {
        public String id;
        public String address;
        public String photo;
        public long createtime;
    }
}
