/*
 * Process-wide holder, created lazily by getInstance, for a content string and an address string,
 * both starting empty. It also defines a watermark text and photo file names. PATH points at the
 * DCIM folder of external storage and is computed once, when the class loads.
 */
package com.prisatix.clockweather.bean;

import android.os.Environment;

public class Live {
	public static final String WATERMARKFONT = "365天气  www.weatherapp.example";
	// sd卡存储路径
	@SuppressWarnings("deprecation")
	public static final String PATH =Environment.getExternalStorageDirectory()+ "/DCIM/";
	public static final String NAME_AVATAR = "avatar.jpg";
	public static final String NAME_YASUO = "photo.jpg";
	public static final String NAME = "365weatherphoto.jpg";
	private static Live instance;
	private String content ="";
	private String Address="";

	/**
	 * @return the address
	 */
	public String getAddress() {
		return Address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		Address = address;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	private Live(){};
	
	public static Live getInstance(){
		// Created on the first call and reused afterwards, so every caller shares the same content
		// and address.
		if(instance==null){
			instance = new Live();
		}
		return instance;
	}
}
