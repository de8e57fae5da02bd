/*
 * Holds the content URI that UXDataProvider matches as its record collection.
 */
package com.qihoo.hip;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UXColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.qihoo.reader.provider.uxhelper/record");

}
