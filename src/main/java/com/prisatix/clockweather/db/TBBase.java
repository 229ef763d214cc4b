/*
 * Base for table wrappers that share one DBHelper: subclasses define create, and the transaction
 * helpers act on the helper's current handle, doing nothing while it is null or closed.
 */
package com.prisatix.clockweather.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class TBBase {
	protected DBHelper dbHelper = null;

	public TBBase(DBHelper dbHelper) {
		this.dbHelper = dbHelper;

	}

	public abstract void create(SQLiteDatabase db);

	public void beginTransaction() {
		SQLiteDatabase db = dbHelper.getDb();
		if (db == null || !db.isOpen())
			return;
		try {
			db.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void endTransaction() {
		SQLiteDatabase db = dbHelper.getDb();
		if (db != null && db.isOpen())
			try {
				// Marked successful first, so the ended transaction commits.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
