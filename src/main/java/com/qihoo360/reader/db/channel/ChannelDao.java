/*
 * Maps a channel's subscriptions row to fields and back, and keeps ArticleIndex's per-channel
 * bookkeeping in that row. fromCursor and toContentValues mirror each other, so a new column has
 * to be added to both. The single-column setters write through SubscriptionDao.updateSubscription
 * keyed by id, so they only reach a row that has been saved or loaded with its id. deleteBefore
 * and deleteAfter act on the articles table, not on subscriptions.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.data.SubscriptionColumns;
import com.qihoo360.reader.data.SubscriptionDao;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's row in subscriptions. Fields map to the columns of like name; the others are
 * subscribeTime (sub_date), state (number_of_visited), oldestContentId (last_content_id, the
 * oldest content id loaded), syncTime and lastModified (last_refresh_time) and data
 * (offline_fault, the serialized id list).
 */
public class ChannelDao extends ArticleIndex {
    /**
     * The number_of_visited value that hides a channel from the lists.
     */
    public static final int hiddenChannelId = -1;

    /**
     * Columns are looked up by name, so the cursor must include every one of them; a missing
     * column makes the read fail.
     */
    public static ChannelDao fromCursor(Cursor c) {
        ChannelDao dao = new ChannelDao();
        dao.id = c.getInt(c.getColumnIndex("_id"));
        dao.channel = c.getString(c.getColumnIndex("channel"));
        dao.title = c.getString(c.getColumnIndex("title"));
        dao.photoUrl = c.getString(c.getColumnIndex("photo_url"));
        dao.subscribeTime = c.getLong(c.getColumnIndex("sub_date"));
        dao.state = c.getInt(c.getColumnIndex("number_of_visited"));
        dao.newestImageContentId = c.getLong(c.getColumnIndex("newest_image_content_id"));
        dao.imageVersion = c.getInt(c.getColumnIndex("image_version"));
        dao.oldestContentId = c.getLong(c.getColumnIndex("last_content_id"));
        dao.syncTime = c.getLong(c.getColumnIndex("last_refresh_time"));
        // lastModified has no column of its own and always mirrors last_refresh_time.
        dao.lastModified = dao.syncTime;
        dao.sortFloat = c.getDouble(c.getColumnIndex("sort_float"));
        // Only the stored value 1 reads as true; any other value reads as false.
        dao.offline = c.getInt(c.getColumnIndex("offline")) == 1;
        dao.offlineTime = c.getLong(c.getColumnIndex("offline_time"));
        dao.offlineCount = c.getLong(c.getColumnIndex("offline_count"));
        dao.data = c.getBlob(c.getColumnIndex("offline_fault"));
        dao.newCount = c.getInt(c.getColumnIndex("new_count"));
        return dao;
    }

    /**
     * id is left out, so an insert lets the provider assign it and an update addresses the row by
     * id instead.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("channel", channel);
        values.put("title", title);
        values.put("photo_url", photoUrl);
        values.put("sub_date", subscribeTime);
        values.put("number_of_visited", state);
        values.put("newest_image_content_id", newestImageContentId);
        values.put("image_version", imageVersion);
        values.put("last_content_id", oldestContentId);
        values.put("last_refresh_time", syncTime);
        values.put("sort_float", sortFloat);
        values.put("offline", offline ? 1 : 0);
        values.put("offline_time", offlineTime);
        values.put("offline_count", offlineCount);
        values.put("offline_fault", data);
        values.put("new_count", newCount);
        return values;
    }

    /**
     * The row of channel key, or null when the channel has none.
     */
    public static ArticleIndex queryInfo(ContentResolver cr, String key) {
        // The result is a ChannelDao, returned as its ArticleIndex base type.
        return SubscriptionDao.querySubscriptionByChannel(cr, key);
    }

    /**
     * The visible channels in tab order. The caller closes the cursor.
     */
    public static Cursor queryAllChannels(ContentResolver cr) {
        return SubscriptionDao.querySubscriptionsWithSelection(cr, null);
    }

    /**
     * Reads every row into a new ChannelDao and closes the cursor; a null cursor gives an empty
     * list.
     */
    public static List<ArticleIndex> getAllChannels(ContentResolver cr) {
        List<ArticleIndex> channels = new ArrayList<ArticleIndex>();
        Cursor c = queryAllChannels(cr);
        if (c != null) {
            while (c.moveToNext()) {
                channels.add(fromCursor(c));
            }
            c.close();
        }
        return channels;
    }

    /**
     * Inserts the row, or updates it once it has an id. False when it could not be written.
     */
    public boolean save(ContentResolver cr) {
        try {
            // id 0 means the row has never been written. After an insert, the id is taken from the
            // returned uri, so a second save updates instead of inserting again; for example, an
            // uri ending in /7 sets id to 7.
            if (id == 0) {
                Uri uri = cr.insert(SubscriptionColumns.contentUri, toContentValues());
                if (uri == null) {
                    return false;
                }
                id = (int) ContentUris.parseId(uri);
                return true;
            }
            // False when no row with this id was changed.
            return SubscriptionDao.updateSubscription(cr, id, toContentValues()) > 0;
        } catch (Exception e) {
            LogUtils.logError(ChannelDao.class, LogUtils.stackTraceToString(e));
            return false;
        }
    }

    /**
     * value must be a Long or an Integer; any other type fails the Integer cast. The count of
     * changed rows is not checked.
     */
    private void update(ContentResolver cr, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, (Integer) value);
        }
        SubscriptionDao.updateSubscription(cr, id, values);
    }

    /**
     * Marks the channel as refreshed now, which keeps it fresh for two hours.
     */
    public void updateFetchTime(ContentResolver cr, long time) {
        // The in-memory fields change even when the row update changes nothing.
        syncTime = lastModified = time;
        update(cr, "last_refresh_time", time);
    }

    @Override
    public void markSynced(ContentResolver cr, long newFetchTime) {
        updateFetchTime(cr, newFetchTime);
    }

    /**
     * Reads the stored row again.
     */
    @Override
    public void load(ContentResolver cr) {
        // Looks the row up by channel, not by id. When there is no row, the fields stay as they
        // are. Only these five fields are refreshed; title, photo, state and the others keep their
        // in-memory values.
        ChannelDao stored = SubscriptionDao.querySubscriptionByChannel(cr, channel);
        if (stored != null) {
            syncTime = lastModified = stored.syncTime;
            oldestContentId = stored.oldestContentId;
            newCount = stored.newCount;
            offline = stored.offline;
            data = stored.data;
        }
    }

    @Override
    public void saveNewCount(ContentResolver cr, int count) {
        newCount = count;
        update(cr, "new_count", count);
    }

    /**
     * Keeps contentId as the oldest content id loaded, below which nothing is left to fetch.
     */
    @Override
    public void saveOldestContentId(ContentResolver cr, long contentId) {
        oldestContentId = contentId;
        update(cr, "last_content_id", contentId);
    }

    /**
     * Sets the count of new articles, which the list shows as a tip.
     */
    @Override
    public void setNewCount(ContentResolver cr, long count) {
        // The long is narrowed to int, so a count above Integer.MAX_VALUE wraps.
        saveNewCount(cr, (int) count);
    }

    /**
     * The content ids kept in data, or an empty list.
     */
    @Override
    public ArrayList getIdList() {
        if (data != null) {
            try {
                // A deserialization failure is logged and gives an empty list, the same as having
                // no data.
                return (ArrayList) ObjectSerializer.deserialize(data);
            } catch (Exception e) {
                LogUtils.logError(ChannelDao.class, LogUtils.stackTraceToString(e));
            }
        }
        return new ArrayList();
    }

    /**
     * Deletes the channel's articles older than contentId, sparing starred and offline ones.
     */
    @Override
    public void deleteBefore(ContentResolver cr, long contentId) {
        deleteUnkept(cr, "<", contentId);
    }

    @Override
    public void deleteAfter(ContentResolver cr, long lastArticleId) {
        // Removes the rows newer than lastArticleId and follows the same rules about which rows
        // are kept.
        deleteUnkept(cr, ">", lastArticleId);
    }

    private void deleteUnkept(ContentResolver cr, String comparison, long contentId) {
        // comparison is pasted into the SQL, and only "<" or ">" are passed by the two callers.
        // Rows with a non-zero star (1 or 2) or isofflined are kept. For example,
        // deleteBefore(500) removes an unstarred, unofflined row with content_id 499 and keeps the
        // row with 500.
        cr.delete(ArticleColumns.contentUri, "channel=? AND star=0 AND isofflined=0 AND content_id" + comparison + "?",
                new String[] { channel, String.valueOf(contentId) });
    }
}
