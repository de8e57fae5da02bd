/*
 * Mutable request holder tied to one ArticleProvider, whose key, values and uri all start null and
 * are set later.
 */
package com.qihoo360.reader.data;

import android.content.ContentValues;
import android.net.Uri;

class ProviderRequest {
    final ArticleProvider provider;
    String key;
    ContentValues values;
    Uri uri;

    ProviderRequest(ArticleProvider provider) {
        this.provider = provider;
        key = null;
        values = null;
        uri = null;
    }
}
