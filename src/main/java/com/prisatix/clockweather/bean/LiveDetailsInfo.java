/*
 * Response with one post's avatar, nickname, id, address, photo, creation time and content.
 */
package com.prisatix.clockweather.bean;

public class LiveDetailsInfo extends BaseInfo{

	public String avatar;
    public String id;
    public String nick;
    public String address;
    public String photo;
    public long createtime;
     public String content;
}
