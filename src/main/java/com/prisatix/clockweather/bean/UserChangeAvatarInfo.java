/*
 * Response with the new avatar address and an ischange flag.
 */
package com.prisatix.clockweather.bean;

public class UserChangeAvatarInfo extends BaseInfo{
	public String avatarurl;
	public boolean ischange;

}
