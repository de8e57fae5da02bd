/*
 * Keeps one channel's cached articles in the content provider and loads more of them from the
 * network. Cursor helpers read the channel's rows for counts, first and last records, content ids
 * and offline markers, and close the cursors themselves; the two query paths that return a cursor
 * leave closing to the caller. refreshInternal and refreshRange create a PageLoadTask or
 * LoadMoreTask and either run it inline or start it in the background, after marking the store
 * busy. Both paths call back into positionOf and fetchValue, which the task classes in this
 * package rely on.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.UrlBuilder;
import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.data.ArticleProvider;
import com.qihoo360.reader.data.ArticleQuery;
import com.qihoo360.reader.data.ArticleValues;
import com.qihoo360.reader.data.SubscriptionDao;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.parse.JsonParser;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.ui.articles.ArticleHelper;
import com.qihoo360.reader.util.JoinOperator;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetUtil;
import com.qihoo360.reader.util.ObjectSerializer;

public class ArticleCache extends ChannelStore {

    /**
     * Lower bound for findNewestImageId: only articles whose content id is above this value are
     * considered.
     */
    long lastContentId = -1;
    /**
     * Copied, together with oldestContentId, into the subscription record that createRecord
     * builds.
     */
    long newestImageContentId = -1;
    long oldestContentId = 0;
    /**
     * One parser shared by every cache, created lazily by ArticleLoadTask.defaultGetter and
     * released whenever any load task stops.
     */
    static JsonParser getter = null;
    byte[] lock = new byte[0];

    /**
     * Background task for a date range. Only refreshRange sets it, and release() stops and clears
     * it.
     */
    LoadMoreTask rangeTask = null;
    /**
     * Task for the latest or the next page. hasMore reports whether it is set, and stop() clears
     * it.
     */
    PageLoadTask loadTask = null;

    public ArticleCache() {
        super();
    }
    /**
     * Gives the sort value for the first row of a new block. When prepending, the first stored
     * row's sort minus the block size makes the block end just above it: a first sort of 100 with
     * 30 entries gives 70, so the rows take 70..99. When appending, the result is the last row's
     * sort + 1. An empty channel gives 0 in both cases.
     */
    protected int positionOf(ContentResolver resolver, boolean insertTop, int sort) {
        if (insertTop) {
            Article brief = queryFirstRecord(resolver);
            return brief != null ? (brief.sort - sort) : 0;
        }

        Article brief = queryLastRecord(resolver);
        return brief != null ? (brief.sort + 1) : 0;
    }

    /**
     * Uses larger pages on Wi-Fi: 30 entries instead of 18.
     */
    private static int pageSize() {
        return NetUtil.isWifiConnected() ? 30 : 18;
    }

    /**
     * Requires a parser and leaves the download to it. Null is refused with
     * IllegalArgumentException rather than being replaced with a default.
     */
    protected String fetchValue(String url, JsonParser getter) {
        if (getter == null) {
            throw new IllegalArgumentException("getter is null");
        }

        return getter.fetch(url);
    }

    /**
     * Returns an ascending cursor over this channel's rows, or null if the query throws; the
     * exception is logged. The caller owns the cursor and must close it.
     */
    private Cursor queryArticles(ContentResolver resolver, int limit, boolean useFullProjection) {

        String[] projection = useFullProjection ?
                                  ArticleProvider.fullProjection :
                                  ArticleProvider.briefProjection;

        String tail = "";
        // A limit of zero or less means no limit clause, so every row of the channel is returned.
        if (limit > 0)
            tail += " limit " + limit;

        Cursor cursor = null;
        try {
            String where = ArticleQuery.buildChannelWhere(key);

            cursor = resolver.query(
                         ArticleColumns.contentUri,
                         projection,
                         where,
                         null,
                         ArticleQuery.buildSortOrder("asc", tail));
        } catch (Exception e) {
            LogUtils.logError(ArticleValues.class, LogUtils.stackTraceToString(e));
        }

        return cursor;
    }

    /**
     * isFirst chooses the newest-page URL over the older-page URL. calcPageCount appends
     * "&offline=1" to either one.
     */
    protected String buildUrl(long latestContentId, int pageSize, long fromUpdate, long toUpdate, boolean isFirst, boolean calcPageCount) {

        String offlineFlag = calcPageCount ? "&offline=1" : "";

        return isFirst ? UrlBuilder.buildLatestUrl(key, latestContentId, pageSize, fromUpdate, toUpdate) + offlineFlag :
            UrlBuilder.buildOlderUrl(key, latestContentId, pageSize, fromUpdate, toUpdate) + offlineFlag;
    }

    /**
     * Builds the registry on first use. Returns null if the registry is still missing after init.
     */
    public static ArticleCache forChannel(String channel) {
        if (ArticleCacheRegistry.caches == null) {
            ArticleCacheRegistry.init();
        }
        return ArticleCacheRegistry.caches == null ? null : (ArticleCache)ArticleCacheRegistry.caches.get(channel);
    }

    @Override
    public int deleteAll(ContentResolver resolver) {
        return ArticleQuery.deleteChannelArticles(resolver, key);
    }

    @Override
    public int countRange(ContentResolver resolver, long fromId, long toId) {

        int count = 0;

        if (fromId != toId) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(ArticleColumns.contentUri, new String[] {
                                            "_id"
                                        }, "content_id>? AND content_id<=? AND channel=?", new String[] {
                                            String.valueOf(toId),
                                            String.valueOf(fromId),
                                            key
                                        }, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }

            } catch (Exception e) {
                LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
            }

            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    @Override
    public Cursor queryLimited(ContentResolver resolver, int limit) {
        // The viewer reads whole articles (body, link, downloaded flag) from this cursor.
        return queryArticles(resolver, limit, true);
    }

    /**
     * Returns the same full-projection, ascending query as queryLimited.
     */
    @Override
    public Cursor queryPage(ContentResolver resolver, int limit) {
        return queryArticles(resolver, limit, true);
    }

    @Override
    public int countAll(ContentResolver resolver) {

        int count = 0;

        Cursor cursor = null;
        try {
            cursor =
                resolver.query(ArticleColumns.contentUri, new String[] {
                                   "_id"
                               }, ArticleQuery.buildChannelWhere(key), null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }

        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        if (cursor != null)
            cursor.close();

        return count;
    }

    @Override
    public boolean hasMore() {
        return loadTask != null;
    }

    @Override
    public long lastUpdate(ContentResolver resolver) {
        long timestamp = 0;

        Cursor cursor = null;
        try {
            String where = ArticleQuery.buildChannelWhere(key);

            cursor = resolver.query(ArticleColumns.contentUri, new String[] { "content_id" }, where, null,
                                    "content_id desc limit 1");
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()) {
                timestamp = cursor.getLong(0);
            }

        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        if (cursor != null)
            cursor.close();

        return timestamp;
    }

    @Override
    public void stop() {
        if (loadTask != null) {
            loadTask.stop();
            loadTask = null;
        }
    }

    @Override
    public ArticleIndex getInfo(ContentResolver resolver) {
        return ChannelDao.queryInfo(resolver, key);
    }

    @Override
    public void release() {
        if (rangeTask != null) {
            rangeTask.stop();
            rangeTask = null;
        }
    }

    /**
     * Reads the first row in the channel's ascending sort order, using the brief projection.
     * Returns null if the channel is empty or the query fails. positionOf uses it when prepending.
     */
    public Article queryFirstRecord(ContentResolver resolver) {

        Article article = null;
        Cursor cursor = null;

        try {
            String where = ArticleQuery.buildChannelWhere(key);

            cursor = resolver.query(ArticleColumns.contentUri, ArticleProvider.briefProjection, where, null,
                                    ArticleQuery.buildSortOrder("asc", "limit 1"));
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()) {
                article = CachedArticle.fromCursorFull(cursor);
            }

        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        if (cursor != null)
            cursor.close();

        return article;
    }

    /**
     * Mirrors queryFirstRecord with descending order, so it returns the last row. positionOf uses
     * it when appending.
     */
    public Article queryLastRecord(ContentResolver resolver) {

        Article article = null;
        Cursor cursor = null;

        try {
            String where = ArticleQuery.buildChannelWhere(key);

            cursor = resolver.query(ArticleColumns.contentUri, ArticleProvider.briefProjection, where, null,
                                    ArticleQuery.buildSortOrder("desc", "limit 1"));
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()) {
                article = CachedArticle.fromCursorFull(cursor);
            }

        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        if (cursor != null)
            cursor.close();

        return article;
    }

    /**
     * The default ascending order on content_id makes this the smallest content id in the channel,
     * or 0 when there is none.
     */
    public long firstContentId(ContentResolver resolver) {
        long contentId = 0;

        Cursor cursor = null;
        try {
            String where = ArticleQuery.buildChannelWhere(key);

            cursor = resolver.query(ArticleColumns.contentUri, new String[] { "content_id" }, where, null,
                                    "content_id limit 1");
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()) {
                contentId = cursor.getLong(0);
                cursor.close();
            }

        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        if (cursor != null)
            cursor.close();

        return contentId;
    }

    /**
     * Smallest content_id among this channel's rows whose isofflined value is 2. Returns 0 if no
     * row matches or the query fails.
     */
    public long firstOfflineId(ContentResolver resolver) {
        long firstOfflineId = 0;

        Cursor cursor = null;
        try {

            String where =
                ObjectSerializer.joinConditions(
                    JoinOperator.And,

                    ObjectSerializer.formatIfNotNull("%s='%s'", "channel", key),
                    ObjectSerializer.formatIfNotNull(
                        "%s=%d",
                        "isofflined",
                        Integer.valueOf(2))
                );

            cursor = resolver.query(
                         ArticleColumns.contentUri,
                         new String[] { "content_id" },
                         where,
                         null,
                         "content_id limit 1");

             if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()) {
                 firstOfflineId = cursor.getLong(0);
                 cursor.close();
             }

        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        if (cursor != null)
            cursor.close();

        return firstOfflineId;
    }

    /**
     * Walks the rows from queryAll and stops at the first one whose content id is not above
     * lastContentId. Before that point it returns the first article whose image list yields a
     * non-empty first image URL. Returns -1 if no such article comes first.
     */
    long findNewestImageId(ContentResolver resolver) {
        Cursor cursor = queryAll(resolver);
        long id = -1;

        while (cursor != null && cursor.moveToNext()) {
            Article article = Article.fromCursor(cursor);
            if (article.contentId > lastContentId) {
                if (!TextUtils.isEmpty(ArticleHelper.firstImageUrl(article.images))) {
                    id = article.contentId;
                    break;
                }
            } else
                break;
        }

        if (cursor != null)
            cursor.close();

        LogUtils.logDebug(getClass(),
                          "forceGetNewestImageOfContentId() -> newestId = %d",
                          Long.valueOf(id));

        return id;
    }

    @Override
    protected int refreshInternal(ContentResolver resolver,
                                  SyncListener sink,
                                  boolean sync,
                                  int limit,
                                  boolean isFirst,
                                  boolean cacheAll) {

        // A limit of 0 means the caller wants the network-dependent default page size.
        if (limit == 0)
            limit = pageSize();

        // Without a network nothing is loaded: the listener gets progress 0 and the call returns
        // 0.
        if (!NetUtil.isNetworkAvailable()) {
            if (sink != null)
                sink.onProgress(0);

            return 0;
        }

        // Replaces any earlier page task without stopping it. Restarting from page 0 makes this
        // load begin a fresh page sequence.
        loadTask = new PageLoadTask(resolver, this, sink, limit, isFirst, cacheAll);
        pageIndex = 0;

        // a synchronous load returns its result directly
        if (sync) {
            return (Integer) loadTask.runSynchronously((Object[]) new Integer[0]);
        }

        // busy is set only on the asynchronous path. ArticleLoadTask clears the same flag in
        // dispatchResult and onCancelled.
        busy = true;
        loadTask.execute(new Integer[0]);

        // An asynchronous start always returns 0; results reach the caller through the listener.
        return 0;
    }

    /**
     * Same flow as refreshInternal, but for a history date range via LoadMoreTask. It leaves
     * pageIndex and loadTask unchanged.
     */
    @Override
    protected int refreshRange(ContentResolver resolver,
                               SyncListener sink,
                               boolean sync,
                               long fromHistoryDate,
                               long toHistoryDate,
                               int limit,
                               boolean cacheAll) {

        if (limit == 0)
            limit = pageSize();

        if (!NetUtil.isNetworkAvailable()) {
            if (sink != null)
                sink.onProgress(0);

            return 0;
        }

        rangeTask = new LoadMoreTask(resolver,
                                     this,
                                     sink,
                                     fromHistoryDate,
                                     toHistoryDate,
                                     limit,
                                     cacheAll);

        if (sync) {
            return (Integer) rangeTask.runSynchronously((Object[]) new Integer[0]);
        }

        busy = true;
        rangeTask.execute(new Integer[0]);

        return 0;
    }

    public ArticleIndex createRecord(ContentResolver resolver) {
        ChannelDao channel = new ChannelDao();

        channel.channel = key;
        channel.photoUrl = url;
        channel.title = name;
        channel.subscribeTime = System.currentTimeMillis();
        channel.enabled = true;

        // A gap of 10000 from the current extreme places the new subscription ahead of all others:
        // above the maximum when newest comes first, below the minimum otherwise.
        if (AppSettings.isNewestFirst()) {
            channel.sortFloat = SubscriptionDao.queryMaxSortFloat(resolver) + 10000.0; // 最大的在前面
        } else {
            channel.sortFloat = SubscriptionDao.queryMinSortFloat(resolver) - 10000.0; // 最小的在前面
        }

        channel.newestImageContentId = newestImageContentId;
        channel.oldestContentId = oldestContentId;
        try {
            // cacheKey must parse as an integer. A null or non-numeric key is logged and stored as
            // image version 0.
            channel.imageVersion = Integer.valueOf(cacheKey);
        } catch (Exception e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
            channel.imageVersion = 0;
        }

        // Returns null when the save fails, so callers can tell that no record was written.
        boolean saved = channel.save(resolver);
        return saved ? channel : null;
    }

}
