package com.prisatix.clockweather.bean;

/**
 * Prize reply: the password string and a result flag.
 */
public class GamePrizeInfo extends BaseInfo{

	public String password;//口令
	public int result;// "result":0/1 //0:游戏未开始  1：得奖
}
