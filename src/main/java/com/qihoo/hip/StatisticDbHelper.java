/*
 * Opens the statistic.db SQLite database at schema version 1 for UXDataProvider and creates its
 * subscriptions table when the file is first created.
 */
package com.qihoo.hip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StatisticDbHelper extends SQLiteOpenHelper {
	final UXDataProvider provider;

	public StatisticDbHelper(UXDataProvider provider, Context context) {
		super(context, "statistic.db", null, 1);
		this.provider = provider;
	}

	/**
	 * The table holds actionname, performedtimes and date columns beside an autoincrement _id; IF
	 * NOT EXISTS makes a repeated run harmless.
	 */
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase
				.execSQL("CREATE TABLE IF NOT EXISTS subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT,actionname TEXT,performedtimes INTEGER,date TEXT);");
	}

	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion,
			int newVersion) {
	}
}
