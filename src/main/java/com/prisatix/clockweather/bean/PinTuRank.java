/*
 * One Serializable ranking row that also carries the player's nickname and avatar.
 */
package com.prisatix.clockweather.bean;

import java.io.Serializable;

public class PinTuRank implements Serializable {
	public int rank;//排名
	public String nick;
	public String avatar;
	public long gametime;//游戏用时
	public int gamelevel;//使用拼图数量

}
