/*
 * Reads cities from an SQLite file at a given path, opened read-only in the constructor.
 * getAllCity loads every row sorted by first letter and then full pinyin, and getCity looks up one
 * row by exact name. Both build City objects through toCity, which reads columns by name.
 */
package com.prisatix.clockweather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisatix.clockweather.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库 (assets/city.db 的副本)
 */
public class CityDB {
	private static final String CITY_TABLE = "city";
	private SQLiteDatabase db;

	public CityDB(Context context, String path) {
		// NO_LOCALIZED_COLLATORS skips the locale metadata table, which a read-only open could not
		// create.
		db = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * 全部城市，按拼音排序
	 */
	public List<City> getAllCity() {
		List<City> list = new ArrayList<City>();
		try {
			// An exception ends the loop and returns the rows read so far, an empty list if the
			// query itself fails.
			Cursor c = db.rawQuery("SELECT * FROM " + CITY_TABLE + " ORDER BY firstPY, allPY", null);
			while (c.moveToNext()) {
				list.add(toCity(c));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 按城市名查找，没有时返回null
	 */
	public City getCity(String cityName) {
		City city = null;
		// The name is bound as an argument, so quotes in it need no escaping.
		Cursor c = db.rawQuery("SELECT * FROM " + CITY_TABLE + " WHERE city = ? LIMIT 1",
				new String[] { cityName });
		if (c.moveToFirst()) {
			city = toCity(c);
		}
		c.close();
		return city;
	}

	private City toCity(Cursor c) {
		return new City(c.getString(c.getColumnIndex("province")),
				c.getString(c.getColumnIndex("city")),
				c.getString(c.getColumnIndex("number")),
				c.getString(c.getColumnIndex("firstPY")),
				c.getString(c.getColumnIndex("allPY")),
				c.getString(c.getColumnIndex("allFirstPY")));
	}
}
