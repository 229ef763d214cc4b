/*
 * Holds one banner image address, an empty string until set.
 */
package com.prisatix.clockweather.bean;

public class BannerBean {
	public String mImageUrl = "";//网络图片地址
}
