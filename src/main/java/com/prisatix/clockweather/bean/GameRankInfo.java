/*
 * Response with a player count and a list of PinTuRank entries.
 */
package com.prisatix.clockweather.bean;

import java.util.List;

public class GameRankInfo extends BaseInfo {

	public int playernum;
	public List<PinTuRank> data;

}
