/*
 * Response whose data holds a logo, title, update time and content text.
 */
package com.prisatix.clockweather.bean;

public class JokeDetailsInfo extends BaseInfo{
public Data data;

 public class Data {

 public String logo;
 public String title;
 public long updatetime;
 public String content;
 }
}
