/*
 * Reads and changes the star column of one channel's article rows through the content resolver.
 * updateStarFlag moves every row of the channel from one star value to another in a single update,
 * queryIdsWithFlag lists the content ids in a range that hold a given value, and updateFlag sets
 * the value of one article. The three share no state, so they can be called in any order.
 */
package com.qihoo360.reader.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.qihoo360.reader.util.JoinOperator;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The star flag's twin of ArticleOfflineUpdater. Before a delete, starred rows move from 1 to 2,
 * which the delete (star<2) spares; a refresh that brings them back sets them to 1 again.
 */
public class ArticleStarUpdater {
    /**
     * Sets star to to on the channel's rows whose star is from. Returns the rows changed, or -1
     * on an error.
     */
    public static int updateStarFlag(ContentResolver cr, String channelKey, String where, int from, int to) {
        ContentValues values = new ContentValues();
        values.put("star", to);
        try {
            // The channel filter, the star=from test and the caller's where are joined with AND,
            // so where can only narrow the rows. For example, from=1 and to=2 turns every row of
            // the channel whose star is 1 and that matches where into 2.
            return cr.update(ArticleColumns.contentUri, values, ObjectSerializer.joinConditions(JoinOperator.And,
                    ArticleProvider.buildChannelWhere(channelKey),
                    ObjectSerializer.formatIfNotNull("%s=%d", "star", from), where), null);
        } catch (Exception e) {
            // Any failure of the provider is logged and reported as -1 instead of being thrown, so
            // callers must tell -1 apart from 0 rows changed.
            LogUtils.logError(ArticleStarUpdater.class, LogUtils.stackTraceToString(e));
            return -1;
        }
    }

    /**
     * Content ids of the channel's rows from first to last (either order) whose star is flag.
     */
    public static List<Long> queryIdsWithFlag(ContentResolver cr, String channelKey, long first, long last, int flag) {
        List<Long> ids = new ArrayList<Long>();
        // min and max make the range work in either order, and BETWEEN includes both ends. For
        // example, first=50 and last=20 become BETWEEN 20 AND 50.
        Cursor c = cr.query(ArticleColumns.contentUri, new String[] { "content_id" },
                "channel=? AND star=? AND content_id BETWEEN ? AND ?", new String[] { channelKey,
                        String.valueOf(flag), String.valueOf(Math.min(first, last)),
                        String.valueOf(Math.max(first, last)) }, null);
        // A null cursor gives an empty list, the same result as no matching rows.
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
        }
        return ids;
    }

    /**
     * Writes flag to one article's star column and returns the result of
     * ArticleProvider.updateArticle unchanged.
     */
    public static int updateFlag(ContentResolver cr, String channelKey, long contentId, int flag) {
        ContentValues values = new ContentValues();
        values.put("star", flag);
        return ArticleProvider.updateArticle(cr, channelKey, contentId, values);
    }
}
