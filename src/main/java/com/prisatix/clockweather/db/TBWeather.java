/*
 * Reads and writes weather_tb, one row per TWeatherInfo, through the handle that DBHelper.getDb
 * returns, so DBHelper.openDb must succeed before calls here do real work. Writes go through
 * insertWeatherData (an update-or-insert keyed by the id column), insertCityManage and
 * deleteCityData. Reads look rows up by id or by the currentCity column and turn them into
 * TWeatherInfo objects with convert. Only insertWeatherData and deleteCityData hold
 * DBHelper._writeLock.
 */
package com.prisatix.clockweather.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prisatix.clockweather.bean.TWeatherInfo;

import java.util.ArrayList;
import java.util.List;

public class TBWeather extends TBBase {
	public static final String TB_NAME = "weather_tb";

	// 数据_ID
	private static final String COL_ID = "id";

	// 数据_type
	private static final String COL_TYPE = "type";

	// 数据_dayWeather
	private static final String COL_DAY_WEATHER = "dayweather";

	// 数据_img
	private static final String COL_IMG = "img";

	// 数据_Weather
	private static final String COL_WEATHER = "weather";
	// 数据_Temp
	private static final String COL_TEMP = "temp";
	// 数据_Time
	private static final String COL_TIME = "time";
	// 数据 currentcity
	private static final String COL_CURRENTCITY = "currentCity";

	// 数据 cityid
	private static final String COL_CITYID = "cityid";

	public TBWeather(DBHelper dbHelper) {
		super(dbHelper);

	}

	/**
	 * Serializes the update-or-insert with deleteCityData through the shared lock.
	 */
	public void insertWeatherData(TWeatherInfo tWeather) {
		synchronized (DBHelper._writeLock) {
			insertDayWeather(tWeather);
		}

	}

	@Override
	public void create(SQLiteDatabase db) {

		try {
			// IF NOT EXISTS lets DBHelper call this from both onCreate and the upgrade path
			// without failing when the table is already there. The id is the only key, so nothing
			// stops two rows for the same city.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + " ("
					+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_TYPE
					+ " INTEGER," + COL_DAY_WEATHER + " VARCHAR(60)," + COL_IMG + " INTEGER," + COL_WEATHER
					+ " VARCHAR(60)," + COL_TEMP + " VARCHAR(60),"
					+ COL_TIME + " VARCHAR(60)," + COL_CURRENTCITY + " VARCHAR(60),"
					+ COL_CITYID + " VARCHAR(60))");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when a row for currentCitystr already exists, and then writes nothing.
	 * Otherwise it inserts a row with just the city name and city id, leaving the weather columns
	 * NULL, and returns false. For example, the first call for a city inserts and returns false,
	 * and a repeat call returns true.
	 */
	public boolean insertCityManage(String currentCitystr, String cityIdstr) {
		boolean isAdd = false;
		if (currentCitystr != null) {
			SQLiteDatabase db = dbHelper.getDb();
			try {
				ContentValues cv = new ContentValues();

				cv.put(COL_CURRENTCITY, currentCitystr);
				cv.put(COL_CITYID, cityIdstr);

				if (selectCityIsHave(currentCitystr)) {
					isAdd = true;

				}

				else {
					try {
						db.insert(TB_NAME, null, cv);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
		return isAdd;
	}

	/**
	 * Removes every row whose currentCity equals cityName, using a bound argument; a null name or
	 * a missing handle does nothing.
	 */
	public void deleteCityData(String cityName) {
		synchronized (DBHelper._writeLock) {

			if (cityName != null) {
				SQLiteDatabase db = dbHelper.getDb();
				if (db == null)
					return;
				try {
					String where = COL_CURRENTCITY + "=?";
					db.delete(TB_NAME, where, new String[] { cityName });
				} catch (Exception e) {
					Log.v("delete from " + TB_NAME, e.getMessage());
				}

			}
		}

	}

	/**
	 * insert weather data to db, updating the row if its id already exists
	 * 
	 * @param tWeather
	 */
	private void insertDayWeather(TWeatherInfo tWeather) {
		if (tWeather != null) {
			SQLiteDatabase db = dbHelper.getDb();
			try {
				ContentValues cv = new ContentValues();

				cv.put(COL_DAY_WEATHER, tWeather.dayWeather);
				cv.put(COL_TYPE, tWeather.type);
				cv.put(COL_IMG, tWeather.img);
				cv.put(COL_WEATHER, tWeather.weather);
				cv.put(COL_TEMP, tWeather.temp);
				cv.put(COL_TIME, tWeather.time);

				cv.put(COL_CURRENTCITY, tWeather.currentcity);
				cv.put(COL_CITYID, tWeather.cityid);

				// The id is not put into cv, so an insert gets a fresh AUTOINCREMENT id rather
				// than tWeather.id. A null id makes isExist return false, and the call takes the
				// insert branch.
				if (isExist(tWeather.id)) {
					try {

						String where = COL_ID + " =?";
						// Overwrites all eight non-id columns of the row with that id.
						db.update(TB_NAME, cv, where, new String[] { tWeather.id });
						System.out.println();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				else {
					try {

						db.insert(TB_NAME, null, cv);
						System.out.println("哈哈");
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				Log.v("add to " + TB_NAME, e.getMessage());
			}
		}
	}

	// 查询所有城市信息
	public List<TWeatherInfo> selectAllWeather() {
		// Stays null, not an empty list, when there is no handle, the query fails or the table is
		// empty, because convert only builds a list when the cursor has a first row.
		List<TWeatherInfo> list = null;

		SQLiteDatabase db = dbHelper.getDb();
		if (db != null) {
			Cursor cursor = null;
			try {
				String sql = "select * from " + TB_NAME;
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					list = convert(cursor);
				}
			} catch (Exception e) {
				Log.v("select from " + TB_NAME, e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * id is matched against the id column. A null id returns false without running a query.
	 */
	public boolean isExist(String id) {
		boolean ret = false;
		if (id != null) {
			SQLiteDatabase db = dbHelper.getDb();
			if (db != null) {

				Cursor cursor = null;
				try {
					String sql = "select count(*) from " + TB_NAME + " where " + COL_ID + "=?";
					cursor = db.rawQuery(sql, new String[] { id });
					// count(*) yields one row even when nothing matches, so the move needs no
					// check; no match gives 0 and false.
					cursor.moveToFirst();
					int count = cursor.getInt(0);
					ret = count > 0 ? true : false;
				} catch (SQLException e) {
					ret = false;
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
		return ret;

	}

	/**
	 * Runs the same count on currentCity as selectLocationCityIsHave; insertCityManage uses it to
	 * skip cities already stored.
	 */
	public boolean selectCityIsHave(String cityName) {
		boolean ret = false;
		if (cityName != null) {
			SQLiteDatabase db = dbHelper.getDb();
			if (db != null) {

				Cursor cursor = null;
				try {
					String sql = "select count(*) from " + TB_NAME + " where " + COL_CURRENTCITY + "=?";
					cursor = db.rawQuery(sql, new String[] { cityName });
					cursor.moveToFirst();
					int count = cursor.getInt(0);
					ret = count > 0 ? true : false;
				} catch (SQLException e) {
					e.printStackTrace();
					ret = false;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
		return ret;
	}

	// 获取定位城市
	public String selectLocationCity() {
		// Callers get this empty string when there is no handle, no row with id 1, or the query
		// fails.
		String cityName = "";
		SQLiteDatabase db = dbHelper.getDb();
		if (db != null) {
			Cursor cursor = null;
			try {
				String sql = "select  " + COL_CURRENTCITY + "  from " + TB_NAME + " where " + COL_ID + "=?";
				// Row 1 is the first row inserted into a fresh table under AUTOINCREMENT, so this
				// reads the city stored there.
				cursor = db.rawQuery(sql, new String[] { "1" });
				if (cursor != null && cursor.moveToFirst()) {
					int column_currentCity_name = cursor.getColumnIndex(COL_CURRENTCITY);
					cityName = cursor.getString(column_currentCity_name);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return cityName;

	}

	// 查询城市数量是否存在

	public boolean selectLocationCityIsHave(String cityName) {
		boolean ret = false;
		if (cityName != null) {
			SQLiteDatabase db = dbHelper.getDb();
			if (db != null) {

				Cursor cursor = null;
				try {
					String sql = "select count(*) from " + TB_NAME + " where " + COL_CURRENTCITY + "=?";
					cursor = db.rawQuery(sql, new String[] { cityName });
					cursor.moveToFirst();
					int count = cursor.getInt(0);
					ret = count > 0 ? true : false;
				} catch (SQLException e) {
					e.printStackTrace();
					ret = false;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
		return ret;
	}

	// 查询城市天气信息

	public TWeatherInfo selectCityWeatherData(String cityName) {
		TWeatherInfo tWeatherInfo = null;
		if (cityName != null) {
			SQLiteDatabase db = dbHelper.getDb();
			if (db != null) {

				Cursor cursor = null;
				try {
					String sql = "select * from " + TB_NAME + " where " + COL_CURRENTCITY + "=?";
					cursor = db.rawQuery(sql, new String[] { cityName });
					if (cursor != null) {
						List<TWeatherInfo> tWeatherInfoList = convert(cursor);
						// If several rows share the city name, the first row the query returns is
						// used; the result stays null when none match.
						if (tWeatherInfoList != null && tWeatherInfoList.size() > 0) {
							tWeatherInfo = tWeatherInfoList.get(0);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
		return tWeatherInfo;
	}

	// convert cursor to TWeatherInfo list
	private List<TWeatherInfo> convert(Cursor cursor) {
		List<TWeatherInfo> list = null;
		// moveToFirst both tests for rows and positions the cursor, so an empty result gives null
		// instead of an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<TWeatherInfo>();
			String[] colNames = cursor.getColumnNames();
			do {
				TWeatherInfo item = new TWeatherInfo();

				// Columns are matched by name, not position, so any select list works. Unknown
				// columns are skipped, and NULL columns leave the bean's default value.
				for (int i = 0; i < colNames.length; i++) {
					if (!cursor.isNull(i)) {
						if (colNames[i].equals(COL_ID)) {
							// getString returns the integer id as text, matching the String id
							// that isExist and the update use.
							item.id = cursor.getString(i);
						}

						else if (colNames[i].equals(COL_DAY_WEATHER)) {
							item.dayWeather = cursor.getString(i);
						}

						else if (colNames[i].equals(COL_TYPE)) {
							item.type = cursor.getInt(i);
						}

						else if (colNames[i].equals(COL_IMG)) {
							item.img = cursor.getInt(i);
						}
						else if (colNames[i].equals(COL_WEATHER)) {
							item.weather = cursor.getString(i);
						}

						else if (colNames[i].equals(COL_TEMP)) {
							item.temp = cursor.getString(i);
						}

						else if (colNames[i].equals(COL_TIME)) {
							item.time = cursor.getString(i);
						}

						else if (colNames[i].equals(COL_CURRENTCITY)) {
							item.currentcity = cursor.getString(i);
						}

						else if (colNames[i].equals(COL_CITYID)) {
							item.cityid = cursor.getString(i);
						}

					}

				}
				list.add(item);
			} while (cursor.moveToNext());
		}
		return list;
	}

}
