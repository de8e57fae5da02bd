/*
 * Applies the outcome of a channel sync to the article list. The error path goes to onProgress,
 * new rows go to onItemsLoaded, and a finish with nothing new goes to onFinished. The noCache flag
 * picks between the empty-state screen and the list's footer state. OfflineReceiver drives these
 * same methods from sync broadcasts.
 */
package com.qihoo360.reader.ui.article;

import android.database.Cursor;

import com.qihoo360.reader.R;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.ui.UiUtils;

class LoadCallback implements SyncListener {
    final ArticleReadFragment article;
    
    LoadCallback(ArticleReadFragment article) {
        this.article = article;
    }
    
    @Override
    public void onProgress(int status) {
        if (article.noCache) {
            article.showLoading(false);
            article.setEmptyState(1, true);
            article.noCache = true;
        } else {
            // The network tip appears only when the last visible position equals the adapter
            // count, that is, when the user is at the bottom of the list.
            if (article.listView.getLastVisiblePosition() == article.adapter.getCount()) {
                article.showTips(article.getString(R.string.rd_article_network_expception));
            }
            article.listView.setState(1, -1);
        }
    }
    
    @Override
    public void onItemsLoaded(long start, long end, int count, long[] ids, boolean deleted) {
        // The old cursor is held so it can be closed after reloadCursor replaces it. The isClosed
        // check skips a cursor that was already closed elsewhere.
        Cursor old = article.cursor;
        article.reloadCursor();
        // A null cursor after the reload is treated as a failed update: a toast is shown and the
        // fragment saves and releases.
        if (article.cursor != null) {
            if (article.adapter != null) {
                article.adapter.setPaused(false);
            }
            
            // The list gets state 0 with the number of items that arrived. The other paths use
            // state 1 (onProgress) and state -1 (onFinished).
            article.listView.setState(0, count);
            
            article.noCache = false;
            article.bindCursor(article.cursor, false);
            
            article.adapter.preloadImages(article.listView);
        } else {
            UiUtils.showToastRes(R.string.rd_article_update_failure);
            article.saveAndRelease();
        }
        
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }
    
    @Override
    public void onFinished(boolean deleted) {
        if (article.noCache) {
            article.showLoading(false);
            article.setEmptyState(-1, true);
            article.noCache = true;
        } else {
            article.listView.setState(-1, 0);
        }
    }
}
