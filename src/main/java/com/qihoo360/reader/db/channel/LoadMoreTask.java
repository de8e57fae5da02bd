/*
 * Background task that fetches the next page of older articles for one channel, applies it through
 * applyResult, and, when a gap before an offline range was filled, flags that range as offlined.
 * Paging goes below an anchor id, or below the oldest cached article when none was given. Results
 * are 0 for loaded, 1 for no usable response, 2 for reaching the tail and 3 for cancelled.
 * Finishing or cancelling clears cache.rangeTask before handing on to the superclass.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.ChannelResponse;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.ObjectSerializer;
import com.qihoo360.reader.util.JoinOperator;
import com.qihoo360.reader.store.SyncListener;

class LoadMoreTask extends ArticleLoadTask {

    /**
     * Replaced by the first offline id when one exists, and passed to buildUrl as the anchor.
     */
    private long anchorId = -1;
    private long fromOffset = 0;

    public LoadMoreTask(ContentResolver resolver, ArticleCache cache,
            SyncListener callback, long from, long lastId, int limit,
            boolean isFirst) {
        super(resolver, cache, callback, limit, isFirst, false);

        this.fromOffset = from;
        this.anchorId = lastId;
    }

    /**
     * Sets isofflined to 1 on this channel's rows with content_id between offlineTarget and the id
     * the index reports before it. It then moves lastId to that id and adds the changed row count
     * to total. The key is bound only when present, matching the channel placeholder.
     */
    private void markOffline(ArticleIndex index, long offlineTarget,
            ChannelResponse entries) {
        long toOffset = index.findPreviousId(offlineTarget);
        final ContentValues values = new ContentValues();
        values.put("isofflined", 1);
        final int marked = resolver.update(
                ArticleColumns.contentUri,
                values,
                ObjectSerializer.joinConditions(JoinOperator.And, ObjectSerializer.formatIfNotNull("%s=?", "channel", cache.key), ObjectSerializer.formatIfNotNull("%s<=%d", "content_id", toOffset), ObjectSerializer.formatIfNotNull("%s>=%d", "content_id", offlineTarget)),

                cache.key != null ? new String[] { cache.key } : null);

        lastId = toOffset;
        total += marked;
    }

    protected Integer loadMore(Integer... params) {
        LogUtils.logDebug("prefmark", "LoadMore-Begin %d", System.currentTimeMillis());

        final ArticleIndex index = cache.getInfo(resolver);

        // An anchorId of -1 means no anchor was passed in, so paging starts just below the oldest
        // cached article.
        if (anchorId == -1) {
            // Paging starts one below the first cached id, so that article is not fetched again.
            fromOffset = cache.firstContentId(resolver) - 1;

            // sync from last read history
            if (index != null) {
                cache.oldestContentId = index.oldestContentId;
            }

            // Nothing older is left to fetch, so report the same code as reaching the tail.
            // Example: with first cached id 100, fromOffset is 99, and an oldestContentId of 100
            // stops here.
            if (fromOffset <= 0 || (fromOffset + 1) <= cache.oldestContentId) {
                return 2;
            }
        }

        long offlineTarget = cache.firstOfflineId(resolver);
        // A nonzero first offline id replaces the anchor, so the request is built against the
        // start of the offline range.
        if (offlineTarget != 0) {
            anchorId = offlineTarget;
        }
        final String url = cache.buildUrl(fromOffset, limit, anchorId, -1,
                isFirst, cacheAll);
        LogUtils.logDebug(getClass(), "doInBackground() >> from = %d; url = %s",
                fromOffset, url);

        Integer what = 0;
        final ChannelResponse entries = loadFromUrl(url);

        // Cancellation is checked after the fetch, so a cancelled task drops the response and
        // reports 3.
        if (isCancelled()) {
            what = 3;
        } else if (entries != null && entries.hasEntries()) {
            if (offlineTarget != 0 && index != null) {
                // Only a page shorter than limit, with an offline range and an index present, goes
                // on to markOffline after being applied. A full page is applied alone.
                if (entries.entries.size() != limit) {
                    applyResult(entries, false);

                    markOffline(index, offlineTarget, entries);
                } else {
                    applyResult(entries, false);
                }
            } else {
                applyResult(entries, false);
            }

            what = 0;
        } else if (entries != null && entries.isTerminal()) {
            // load to tail
            what = 2;

            // The tail is stored only for unanchored paging, where fromOffset is relative to the
            // first cached id. Example: fromOffset 99 stores oldestContentId 100, so the early
            // check returns 2 the next time.
            if (anchorId == -1) {
                cache.oldestContentId = fromOffset + 1;
                // save last read position
                if (index != null)
                    index.saveOldestContentId(resolver, cache.oldestContentId);
            }
        } else {
            what = 1;
        }

        return what;
    }

    @Override
    protected void dispatchResult(Integer result) {
        // Clears the cache's reference to this finished task before the result is delivered.
        cache.rangeTask = null;
        super.dispatchResult(result);
        LogUtils.logDebug("prefmark", "LoadMore-End %d", System.currentTimeMillis());
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadMore((Integer[]) params);
    }

    @Override
    protected void onCancelled() {
        // Cancellation also clears the reference, so the cache never keeps a stale task.
        cache.rangeTask = null;
        super.onCancelled();
        LogUtils.logDebug("prefmark", "LoadMore-End %d", System.currentTimeMillis());
    }

    @Override
    protected void onPostExecute(Object result) {
        dispatchResult((Integer) result);
    }

}
