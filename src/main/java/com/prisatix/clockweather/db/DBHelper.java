/*
 * Keeps one process-wide SQLiteOpenHelper for td_weather.db and gives table wrappers its open
 * handle. Callers get the instance through get, which also records the table name that onCreate
 * and onUpgrade will build. They then call openDb, so that getDb returns a usable handle for
 * TBBase subclasses. Only TBWeather's table name creates anything.
 */
package com.prisatix.clockweather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Zero-length array used only as a shared monitor; TBWeather holds it around its insert and
	 * delete paths.
	 */
	public final static byte[] _writeLock = new byte[0];
	private static final int DB_VERSION = 6;
	private static final String DB_NAME = "td_weather.db";
	private static DBHelper mInstance = null;
	public SQLiteDatabase db = null;
	public static String tb_name;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * Overwrites the static table name on every call, even when the singleton already exists.
	 * Passing the application context keeps the singleton from holding the caller's context.
	 */
	public synchronized static DBHelper get(Context context, String i_tb_name) {
		tb_name = i_tb_name;
		if (mInstance == null) {
			mInstance = new DBHelper(context.getApplicationContext());
		}

		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db, tb_name);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		update2Ver5(db, oldVersion, tb_name);
	}

	/**
	 * Reuses an open handle. Otherwise it opens one, which can trigger onCreate or onUpgrade, and
	 * returns false if that throws, leaving db as it was.
	 */
	public boolean openDb() {
		boolean ret = true;

		if (db == null || !db.isOpen()) {
			try {
				db = getWritableDatabase();
			} catch (Exception e) {
				ret = false;
			}

		}
		return ret;
	}

	public void closeDb() {
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	private void createTables(SQLiteDatabase db, String tb_name) {

		if (tb_name != null && !tb_name.equals("")) {
			if (tb_name.equals(TBWeather.TB_NAME)) {
				TBBase table = new TBWeather(this);
				table.create(db);
			}
		}

	}

	public TBBase getTable(String tb_name) {
		TBBase table = null;
		if (tb_name.equals(TBWeather.TB_NAME)) {
			table = new TBWeather(this);
		}
		return table;
	}

	private void update2Ver2(SQLiteDatabase db, String tb_name) {

		if (tb_name != null && !tb_name.equals("")) {
			if (tb_name.equals(TBWeather.TB_NAME)) {
				TBBase table = new TBWeather(this);
				table.create(db);
			}
		}
	}

	private void update2Ver3(SQLiteDatabase db, int oldVersion, String tb_name) {
		if (2 > oldVersion) {
			update2Ver2(db, tb_name);
		}

	}

	private void update2Ver4(SQLiteDatabase db, int oldVersion, String tb_name) {
		if (3 > oldVersion) {
			update2Ver3(db, oldVersion, tb_name);
		}
	}

	/**
	 * Each step descends only while oldVersion is below its own number, so the table is recreated
	 * only from version 0 or 1. For example, oldVersion 1 passes 4>1, 3>1 and 2>1 and creates the
	 * table, while oldVersion 3 stops at 3>3.
	 */
	private void update2Ver5(SQLiteDatabase db, int oldVersion, String tb_name) {
		if (4 > oldVersion) {
			update2Ver4(db, oldVersion, tb_name);
		}

	}

	public void drop(String tb) {
		if (db != null) {
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tb);
			} catch (Exception e) {
				Log.v("drop", e.getMessage());
			}
		}

	}

	public void clear(String tb) {
		if (db != null) {
			try {
				// A null where clause deletes every row but keeps the table.
				db.delete(tb, null, null);
			} catch (Exception e) {
				Log.v("clear", e.getMessage());
			}
		}

	}

}
