/*
 * Immutable city record: province, display name, the number passed around as the city id, and
 * three pinyin forms. CityDB sorts by firstPY and allPY, and the search matches on allPY and
 * allFirstPY.
 */
package com.prisatix.clockweather.bean;

/**
 * 城市 (city.db)
 */
public class City {
	private String province;
	private String city;
	private String number;
	private String firstPY;
	private String allPY;
	private String allFirstPY;

	public City(String province, String city, String number, String firstPY, String allPY, String allFirstPY) {
		this.province = province;
		this.city = city;
		this.number = number;
		this.firstPY = firstPY;
		this.allPY = allPY;
		this.allFirstPY = allFirstPY;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getNumber() {
		return number;
	}

	public String getFirstPY() {
		return firstPY;
	}

	public String getAllPY() {
		return allPY;
	}

	public String getAllFirstPY() {
		return allFirstPY;
	}
}
