/*
 * Creates the SQLite database file with three tables, subscriptions, channel_access and articles,
 * at schema version 1. SQLiteOpenHelper calls onCreate when it opens a file that has no schema
 * yet. onUpgrade has an empty body, so raising the version number leaves existing tables as they
 * are.
 */
package com.qihoo360.reader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReaderDbHelper extends SQLiteOpenHelper {
    ReaderDbHelper(Context context) {
        // SQLiteOpenHelper compares this version, 1, with the one stored in the file to choose
        // between onCreate, onUpgrade or neither.
        super(context, "qihoo_reader_hd.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names and their order match SubscriptionDao.subscriptionProjection, which
        // queries every one of them, so renaming a column here breaks those queries. IF NOT EXISTS
        // keeps a repeated call from failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS subscriptions (_id INTEGER PRIMARY KEY," +
                "channel TEXT," +
                "title TEXT," +
                "photo_url TEXT," +
                "sub_date INTEGER," +
                "number_of_visited INTEGER," +
                "newest_image_content_id INTEGER," +
				"image_version INTEGER," +
				"last_content_id INTEGER," +
                "last_refresh_time INTEGER," +
                "sort_float REAL," +
                "offline INTEGER," +
                "offline_time INTEGER," +
                "offline_count INTEGER," +
                "offline_fault BLOB" + ", " +
                "last_header_time INTEGER DEFAULT 0," +
                "new_count INTEGER DEFAULT 0" +
                ");");
        // One row per channel with a daily counter and a date, both defaulting to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS channel_access (_id INTEGER PRIMARY KEY," +
                "channel TEXT," +
                "daily_count INTEGER DEFAULT 0," +
                "date INTEGER DEFAULT 0" +
                ");");
        // isdownloaded, isofflined, is_header and sort default to 0, so an insert that omits them
        // stores 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS articles (_id INTEGER PRIMARY KEY," +
                "channel TEXT," +
                "content_id INTEGER," +
                "title TEXT," +
                "description TEXT," +
                "images TEXT," +
                "tags TEXT," +
                "pub_date TEXT," +
                "link TEXT," +
                "author TEXT," +
                "read INTEGER," +
                "star INTEGER," +
                "stardate INTEGER," +
                "isdownloaded INTEGER DEFAULT 0," +
                "isofflined INTEGER DEFAULT 0," +
                "is_header INTEGER DEFAULT 0," +
                "sort INTEGER DEFAULT 0" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
