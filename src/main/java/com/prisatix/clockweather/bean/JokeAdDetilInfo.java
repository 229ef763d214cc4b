/*
 * Response whose data holds a logo, title, creation time and content.
 */
package com.prisatix.clockweather.bean;

public class JokeAdDetilInfo extends BaseInfo{

public Data data;

 public class Data {

 public String logo;
 public String title;
 public long createtime;
 public String content;
 }
}
