/*
 * Changes the isofflined flag of articles in a channel through a ContentResolver. Each public
 * method builds its WHERE clause with buildOfflineWhere, which ANDs the channel condition, a
 * required current flag value and an optional extra condition. updateOfflineFlag does the update
 * and reports failure as -1 instead of throwing. updateOfflineRange first queries for matching
 * rows with hasContentInRange and only then resets flags from 2 to 1.
 */
package com.qihoo360.reader.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.qihoo360.reader.util.JoinOperator;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.ObjectSerializer;

public class ArticleOfflineUpdater {

    /**
     * 将指定频道中离线状态为 selectedOffine 的文章更新为 offlined
     *
     * @param where          ,额外的where子句
     * @param selectedOffine , 要匹配的离线状态
     * @param offlined       , 新的离线状态
     * @return 更新的行数，出错时返回 -1
     */
    public static int updateOfflineFlag(ContentResolver cr, String channelKey, String where, int selectedOffine, int offlined) {
        int count;
        ContentValues values;
        where = buildOfflineWhere(channelKey, selectedOffine, where);
        values = new ContentValues();
        values.put("isofflined", offlined);
        try {
            count = cr.update(ArticleColumns.contentUri, values, where, null);
        } catch (Exception e) {
            LogUtils.logError(ArticleValues.class, LogUtils.stackTraceToString(e));
            // Callers such as ArticleQuery treat any value above -1 as success, so -1 is the only
            // failure signal.
            count = -1;
        }
        return count;
    }

    public static void updateOfflineRange(ContentResolver cr, String channelKey, long startContentId,
                                          long endContentId) {
        if (hasContentInRange(cr, channelKey, startContentId, endContentId)) {
            // Once any match is found, every flag-2 row of the channel is reset to 1, because the
            // extra condition passed here is null rather than the content_id range.
            updateOfflineFlag(cr, channelKey, null, 2, 1);
        }
    }

    public static boolean hasContentInRange(ContentResolver cr, String channelKey, long startContentId,
                                            long endContentId) {
        int count = 0;
        // Matches flag-2 rows with content_id <= startContentId and >= endContentId, so
        // startContentId acts as the upper bound, e.g. start 50 and end 10 cover ids 10 to 50.
        String where = buildOfflineWhere(channelKey, 2, ObjectSerializer.joinConditions(JoinOperator.And,
                ObjectSerializer.formatIfNotNull("%s<=%d", "content_id", startContentId),
                ObjectSerializer.formatIfNotNull("%s>=%d", "content_id", endContentId)));
        Cursor c = cr.query(ArticleColumns.contentUri, new String[]{"content_id"}, where, null, null);
        // A null cursor leaves count at 0, which is reported as no content in range.
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count >= 1;
    }

    private static String buildOfflineWhere(String channelKey, int offlined, String otherCondition) {
        return ObjectSerializer.joinConditions(JoinOperator.And,
                ArticleProvider.buildChannelWhere(channelKey),
                ObjectSerializer.formatIfNotNull("%s=%d", "isofflined", offlined),
                otherCondition);
    }

}
