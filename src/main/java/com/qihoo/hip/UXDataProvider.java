/*
 * Exposes the subscriptions table of statistic.db as a content provider under one authority. A
 * record URI addresses the whole table and record/<id> a single row. insert accepts only the
 * collection form. query, update and delete also take the row form by adding _id=<id> to the
 * caller's clause. The helper is created in onCreate, and every operation opens the database
 * through it.
 */
package com.qihoo.hip;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class UXDataProvider extends ContentProvider {

	/**
	 * Returns 1 for the collection URI, 2 for record/ followed by a number, and NO_MATCH
	 * otherwise.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each queryable column name to itself for SQLiteQueryBuilder.
	 */
	private static HashMap projectionMap;
	private SQLiteOpenHelper dbHelper = null;

	/**
	 * Rejects any URI but the collection. It then copies the caller's values, or starts from empty
	 * ones when null, so the insert works on its own ContentValues.
	 */
	private UriRequest buildRequest(Uri uri, ContentValues values) {
		UriRequest request = new UriRequest(this);
		String tableName = "";
		Uri contentUri = null;
		int urlType = uriMatcher.match(uri);
		if (urlType != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues newValues = null;
		if (null != values)
			newValues = new ContentValues(values);
		else
			newValues = new ContentValues();
		// Always true here, since other match codes threw above.
		if (urlType == 1) {
			tableName = "subscriptions";
			contentUri = UXColumns.CONTENT_URI;
		}
		request.table = tableName;
		request.values = newValues;
		request.uri = contentUri;
		return request;
	}

	/**
	 * Example: record/42 gives "42"; a URI without path segments gives an empty string.
	 */
	private String lastSegment(Uri uri) {
		List pathSegments = uri.getPathSegments();
		if (pathSegments != null && pathSegments.size() > 0)
			return (String) pathSegments.get(pathSegments.size() - 1);
		else
			return "";
	}

	public int delete(Uri uri, String where, String selectionArgs[]) {
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			return sqlitedatabase.delete("subscriptions", where, selectionArgs);

		case 2:
			String lastSegment = lastSegment(uri);
			// Example: record/42 with where "date=?" becomes "_id=42 AND (date=?)". The id is
			// inlined, so selectionArgs fill only the caller's placeholders.
			String finalWhere = (new StringBuilder()).append("_id=")
					.append(lastSegment).toString();
			if (!TextUtils.isEmpty(where))
				finalWhere = (new StringBuilder()).append(finalWhere)
						.append(" AND (").append(where).append(")").toString();
			return sqlitedatabase.delete("subscriptions", finalWhere,
					selectionArgs);
		}
		throw new IllegalArgumentException((new StringBuilder())
				.append("Unknown URI ").append(uri).toString());
	}

	/**
	 * Returns the directory MIME type for the collection and the item type for a single row.
	 */
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		case 1:
			return "vnd.android.cursor.dir/vnd.qihoo.android.common.uxhelper.record";

		case 2:
			return "vnd.android.cursor.item/vnd.qihoo.android.common.uxhelper.record";
		}
	}

	public Uri insert(Uri uri, ContentValues contentvalues) {
		UriRequest request = buildRequest(uri, contentvalues);
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		long rowId = sqlitedatabase.insert(request.table, null, request.values);
		// SQLiteDatabase.insert returns -1 on failure. Only a positive row id yields a URI such as
		// record/7 and a change notification to observers.
		if (rowId > 0L) {
			Uri newUri = ContentUris.withAppendedId(request.uri, rowId);
			getContext().getContentResolver().notifyChange(newUri, null);
			return newUri;
		}
		throw new SQLException((new StringBuilder())
				.append("Failed to insert row into ").append(uri).toString());
	}

	public boolean onCreate() {
		// SQLiteOpenHelper opens or creates the database lazily, on the first getWritableDatabase
		// or getReadableDatabase call.
		dbHelper = new StatisticDbHelper(this, getContext());
		return true;
	}

	public Cursor query(Uri uri, String projection[], String selection,
			String selectionArgs[], String sortOrder) {
		SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
		int urlType = uriMatcher.match(uri);
		switch (urlType) {
		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());

		case 1:
			sqlitequerybuilder.setTables("subscriptions");
			sqlitequerybuilder.setProjectionMap(projectionMap);
			break;

		case 2:
			sqlitequerybuilder.setTables("subscriptions");
			sqlitequerybuilder.setProjectionMap(projectionMap);
			String lastSegment = lastSegment(uri);
			// The builder ANDs this id condition with any caller selection.
			sqlitequerybuilder.appendWhere((new StringBuilder()).append("_id=")
					.append(lastSegment).toString());
			break;
		}
		SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
		return sqlitequerybuilder.query(sqlitedatabase, projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	public int update(Uri uri, ContentValues values, String selection,
			String selectionArgs[]) {
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		int urlType = uriMatcher.match(uri);
		switch (urlType) {
		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());

		case 1:
			return sqlitedatabase.update("subscriptions", values, selection,
					selectionArgs);

		case 2:
			// Leaves the switch to build the id-restricted clause below, the same way delete does.
			break;
		}
		String lastSegment = lastSegment(uri);
		String finalWhere = (new StringBuilder()).append("_id=")
				.append(lastSegment).toString();
		if (!TextUtils.isEmpty(selection))
			finalWhere = (new StringBuilder()).append(finalWhere)
					.append(" AND (").append(selection).append(")").toString();
		return sqlitedatabase.update("subscriptions", values, finalWhere,
				selectionArgs);
	}

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The # wildcard matches only numeric segments, so lastSegment yields a number for code 2.
		uriMatcher.addURI("com.qihoo.reader.provider.uxhelper", "record", 1);
		uriMatcher.addURI("com.qihoo.reader.provider.uxhelper", "record/#", 2);
		projectionMap = new HashMap();
		projectionMap.put("actionname", "actionname");
		projectionMap.put("performedtimes", "performedtimes");
		projectionMap.put("date", "date");
	}
}
