/*
 * Reads and writes subscription rows through a ContentResolver at SubscriptionColumns.contentUri,
 * using one shared projection of every subscription column. Each method that calls the resolver
 * catches any exception, logs it through LogUtils and returns a fallback (0, -1, null or 0.0)
 * instead of throwing. Methods that open their own cursor close it before returning. The two
 * methods that return a Cursor pass it on open, and the caller must close it.
 */
package com.qihoo360.reader.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.qihoo360.reader.db.channel.ChannelDao;
import com.qihoo360.reader.util.LogUtils;

public class SubscriptionDao {
    /**
     * This order fixes the column indices in returned cursors, for example _id at 0 and channel at
     * 1. Rows handed to ChannelDao.fromCursor come from this projection.
     */
    public static final String[] subscriptionProjection = {
            "_id",
            "channel",
            "title",
            "photo_url",
            "sub_date",
            "number_of_visited",
            "newest_image_content_id",
            "image_version",
            "last_content_id",
            "last_refresh_time",
            "sort_float",
            "offline",
            "offline_time",
            "offline_count",
            "offline_fault",
            "last_header_time",
            "new_count",
    };

    public static int deleteSubscription(ContentResolver provider, int subId) {
        int result = 0;
        // Skips the call and returns 0 when the resolver is null or subId is 0 or below. Otherwise
        // it returns the row count the provider reports, or 0 if the call throws.
        if (null != provider && subId > 0) {
			try {
				result = provider.delete(
						ContentUris.withAppendedId(SubscriptionColumns.contentUri, subId),
						null, null);
			} catch (Exception e) {
				LogUtils.logError(SubscriptionDao.class,
						LogUtils.stackTraceToString(e));
			}
        }
        return result;
    }

    /**
     * Unlike deleteSubscription, this checks neither the resolver nor the id. A null resolver
     * throws inside the try and yields -1, which a caller can tell apart from 0 rows updated.
     */
    public static int updateSubscription(ContentResolver provider, int subId, ContentValues values) {
        int result = -1;
        try {
            result = provider.update(ContentUris.withAppendedId(SubscriptionColumns.contentUri, subId), values, null, null);
        } catch (Exception e) {
            LogUtils.logError(SubscriptionDao.class, LogUtils.stackTraceToString(e));
        }
        return result;
    }

    /**
     * Returns every subscription ordered by sort_float ascending, or null if the query throws (a
     * null resolver included).
     */
    public static Cursor querySubscriptions(ContentResolver provider) {
        Cursor result = null;
        try {
            result = provider.query(SubscriptionColumns.contentUri, subscriptionProjection, null, null, "sort_float");
        } catch (Exception e) {
            LogUtils.logError(SubscriptionDao.class, LogUtils.stackTraceToString(e));
        }
        return result;
    }

    /**
     * Puts a filter that drops rows whose number_of_visited equals ChannelDao.hiddenChannelId in
     * front of the given selection, which is appended as-is. For example, offline=1 becomes
     * number_of_visited<>'<hiddenChannelId>' AND offline=1. A null or empty selection leaves only
     * the filter.
     */
    public static String buildVisibleSelection(String selection) {
		String visible = String.format("%s<>'%s'", "number_of_visited",
				ChannelDao.hiddenChannelId);
        if(!TextUtils.isEmpty(selection)) {
            visible = visible + " AND " + selection;
        }
        return visible;
    }

    /**
     * Same as querySubscriptions, but limited by buildVisibleSelection, so hidden rows are left
     * out even when selection is null.
     */
    public static Cursor querySubscriptionsWithSelection(ContentResolver provider, String selection) {
        Cursor result = null;
        try {
            result = provider.query(SubscriptionColumns.contentUri, subscriptionProjection, buildVisibleSelection(selection), null, "sort_float");
        } catch (Exception e) {
            LogUtils.logError(SubscriptionDao.class, LogUtils.stackTraceToString(e));
        }
        return result;
    }

    /**
     * Returns the lowest sort_float strictly between -1e9 and 1e9, so values at or beyond ±1e9 are
     * skipped. Ascending order with "limit 1" in the sort argument asks for just that row. It
     * returns 0 when the resolver is null, no row qualifies or the query throws, which looks the
     * same as a real 0.
     */
    public static double queryMinSortFloat(ContentResolver provider) {
        Cursor cursor = null;
        double result = 0;
        if (null != provider) {
            try {
                cursor = provider.query(SubscriptionColumns.contentUri,
                        new String[]{"sort_float"},
                        "sort_float>-1.0E9 AND sort_float<1.0E9",
                        null,
                        "sort_float limit 1");
                // On a fresh cursor, moveToNext moves to the first row and returns false when
                // there are none.
                if (null != cursor && cursor.moveToNext()) {
                    result = cursor.getDouble(0);
                }
            } catch (Exception e) {
                LogUtils.logError(SubscriptionDao.class, LogUtils.stackTraceToString(e));
            }
            // The close sits outside the try, so a cursor that was opened before getDouble threw
            // is still closed.
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Mirrors queryMinSortFloat with descending order. It gives the highest sort_float below 1e9,
     * or 0 under the same fallback cases.
     */
    public static double queryMaxSortFloat(ContentResolver provider) {
        Cursor cursor = null;
        double result = 0;
        if (null != provider) {
            try {
                cursor = provider.query(SubscriptionColumns.contentUri,
                        new String[]{"sort_float"},
                        "sort_float>-1.0E9 AND sort_float<1.0E9",
                        null,
                        "sort_float desc limit 1");
                if (null != cursor && cursor.moveToNext()) {
                    result = cursor.getDouble(0);
                }
            } catch (Exception e) {
                LogUtils.logError(SubscriptionDao.class, LogUtils.stackTraceToString(e));
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Finds the first subscription whose channel equals the given string and converts that row
     * with ChannelDao.fromCursor. It returns null if nothing matches, the resolver is null or the
     * query throws.
     */
    public static ChannelDao querySubscriptionByChannel(ContentResolver provider, String channel) {
        Cursor cursor = null;
        ChannelDao result = null;
        if (null != provider) {
            try {
                cursor = provider.query(SubscriptionColumns.contentUri,
                        subscriptionProjection,
                        "channel=" + DatabaseUtils.sqlEscapeString(String.valueOf(channel)),
                        null,
                        null);
                if (null != cursor && cursor.moveToNext()) {
                    result = ChannelDao.fromCursor(cursor);
                }
            } catch (Exception e) {
                LogUtils.logError(SubscriptionDao.class, LogUtils.stackTraceToString(e));
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }
}
