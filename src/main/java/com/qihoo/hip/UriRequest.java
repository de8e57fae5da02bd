/*
 * Carries the table, copied values and base content URI that UXDataProvider.buildRequest prepares
 * for insert.
 */
package com.qihoo.hip;

import android.content.ContentValues;
import android.net.Uri;

class UriRequest {
	String table;
	ContentValues values;
	Uri uri;
	final UXDataProvider provider;

	UriRequest(UXDataProvider provider) {
		super();
		this.provider = provider;
		table = null;
		values = null;
		uri = null;
	}
}
