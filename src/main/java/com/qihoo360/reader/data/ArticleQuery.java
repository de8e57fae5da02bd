/*
 * Deletes, queries and orders a channel's cached articles, keeping rows that must survive a
 * delete. Starred and offlined rows are first re-flagged from 1 to 2, and every WHERE built by
 * buildWhereClause requires star<2 and isofflined<2, so re-flagged rows are left out of the
 * delete. Deletion runs only if both flag updates report success.
 */
package com.qihoo360.reader.data;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.qihoo360.reader.util.JoinOperator;
import com.qihoo360.reader.util.ObjectSerializer;

import java.util.List;

public class ArticleQuery {

    public static int deleteArticles(ContentResolver cr, String channelKey, String whereClause) {
        int count;
        // The flag changes must come before the delete. Otherwise starred or offlined rows still
        // carry flag 1 and pass the star<2 and isofflined<2 filter.
        if (protectKeptRows(cr, channelKey, whereClause)) {
            count = ArticleProvider.deleteArticles(cr, buildWhereClause(channelKey, whereClause));
        } else {
            count = -1;
        }
        return count;
    }

    private static boolean protectKeptRows(ContentResolver cr, String channelKey, String extra) {
        // The && short-circuits, so when the star update returns -1 the offline update is never
        // attempted and nothing is deleted.
        return protectStarredRows(cr, channelKey, extra)
                && ArticleOfflineUpdater.updateOfflineFlag(cr, channelKey, extra, 1, 2) > -1;
    }

    private static boolean protectStarredRows(ContentResolver cr, String channelKey, String extra) {
        return ArticleStarUpdater.updateStarFlag(cr, channelKey, extra, 1, 2) > -1;
    }

    public static String buildChannelWhere(String channelKey) {
        return buildWhereClause(channelKey, null);
    }

    /**
     * Each condition is ANDed. The star<2 and isofflined<2 limits keep rows protected with flag 2
     * out of every query and delete built here.
     */
    public static String buildWhereClause(String channelKey, String extraWhere) {
        return ObjectSerializer.joinConditions(JoinOperator.And,
                ObjectSerializer.formatIfNotNull("%s='%s'", "channel", channelKey),
                ObjectSerializer.formatIfNotNull("%s<%d", "star", 2),
                ObjectSerializer.formatIfNotNull("%s<%d", "isofflined", 2),
                extraWhere);
    }

    public static List queryArticles(ContentResolver cr, String channelKey) {
        return ArticleProvider.queryArticles(cr, buildChannelWhere(channelKey));
    }

    public static int deleteChannelArticles(ContentResolver cr, String channelKey) {
        int count;
        if (protectKeptRows(cr, channelKey, null)) {
            count = ArticleProvider.deleteArticles(cr, buildChannelWhere(channelKey));
        } else {
            count = -1;
        }
        return count;
    }

    /**
     * Example: key "desc" with an empty or null value gives "sort desc", and value "limit 5" gives
     * "sort desc limit 5".
     */
    public static String buildSortOrder(String key, String value) {
        String order = "sort " + key;
        if (TextUtils.isEmpty(value)) {
            return order;
        } else {
            return order + " " + value;
        }
    }

}
