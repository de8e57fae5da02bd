/*
 * Holds the content URI for the channel_access table, with BaseColumns supplying the _id column
 * name.
 */
package com.qihoo360.reader.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelAccessColumns implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.qihoo360.reader.provider.reader/channel_access");
}
