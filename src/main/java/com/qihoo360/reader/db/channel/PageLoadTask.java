/*
 * Fetches the newest page of a cache's channel on the worker thread, applies it and turns the
 * outcome into a result code. doInBackground runs loadPage, and onPostExecute passes the code to
 * dispatchResult. Whether the task ends normally or is cancelled, cache.loadTask is cleared before
 * the base class is told.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;

import com.qihoo360.reader.db.ChannelResponse;
import com.qihoo360.reader.store.SyncListener;

/**
 * Loads a channel's newest page and puts it before the stored articles. LoadMoreTask is its
 * sibling for older pages.
 */
class PageLoadTask extends ArticleLoadTask {

    public PageLoadTask(ContentResolver resolver, ArticleCache cache, SyncListener callback, int limit,
            boolean isFirst, boolean cacheAll) {
        super(resolver, cache, callback, limit, isFirst, cacheAll);
    }

    /**
     * Result codes as in LoadMoreTask: 0 applied, 1 no usable response, 2 nothing there (no new
     * article either), 3 cancelled.
     */
    protected Integer loadPage(Integer... params) {
        final String url = cache.buildUrl(0, limit, 0, -1, isFirst, cacheAll);
        final ChannelResponse entries = loadFromUrl(url);
        // Checked after the network call returns, so a cancelled task ignores a response even when
        // data arrived.
        if (isCancelled()) {
            return 3;
        } else if (entries != null && entries.hasEntries()) {
            // A page whose entries add no article to the store gives 2, not 0.
            return applyResult(entries, true) > 0 ? 0 : 2;
        } else if (entries != null && entries.isTerminal()) {
            return 2;
        }
        // Reached with a null response, or with one that has no entries and is not terminal.
        return 1;
    }

    @Override
    protected void dispatchResult(Integer result) {
        // hasMore() is true only while the cache holds a load task.
        cache.loadTask = null;
        super.dispatchResult(result);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadPage((Integer[]) params);
    }

    @Override
    protected void onCancelled() {
        // Clears the slot on the cancel path as well, since dispatchResult is not reached from
        // here.
        cache.loadTask = null;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        dispatchResult((Integer) result);
    }
}
