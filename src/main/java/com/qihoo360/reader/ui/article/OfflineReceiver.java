/*
 * Matches a broadcast to this fragment by comparing the store for its channel extra with the
 * fragment's channel. An offline-download completion rebinds the adapter to a freshly loaded
 * cursor and reloads from the last visible row. Any other broadcast is treated as a sync result,
 * and its result code chooses which LoadCallback method to call.
 */
package com.qihoo360.reader.ui.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.util.LogUtils;

/**
 * Routes sync and offline broadcasts for this fragment's channel into its refresh callback; broadcasts
 * for other channels are ignored.
 */
class OfflineReceiver extends BroadcastReceiver {
    final ArticleReadFragment article;
    
    OfflineReceiver(ArticleReadFragment article) {
        this.article = article;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String cname = intent.getStringExtra("channel");
        if (ChannelStore.getStore(cname).equals(article.channel)) {
            // Offline completion is handled here and returns early, so the result codes below
            // apply only to sync broadcasts.
            boolean fromOffline = intent.getBooleanExtra("from_offline", false);
            if (fromOffline) {
                if (article.adapter != null) {
                    article.adapter.setPaused(false);
                    // The cache is cleared and the adapter is rebound to a reloaded cursor before
                    // a page loads asynchronously from the last visible position. The old cursor
                    // is closed last, after setCursor has replaced it.
                    article.adapter.clearCache(true);
                    Cursor old = article.cursor;
                    article.reloadCursor();
                    article.adapter.setCursor(article.cursor, false);
                    article.adapter.loadPageAsync(article.listView.getLastVisiblePosition(), true);
                    if (old != null && !old.isClosed()) {
                        old.close();
                    }
                }
                LogUtils.logDebug("offlineLis",
                                  "-------------- Channel <" + cname + "> offfline is complete");
                return;
            }
            
            int status = intent.getIntExtra("result", 0);
            boolean deleted = intent.getBooleanExtra("is_deleted", false);
            // Result codes map as follows: 0 with count 5 calls onItemsLoaded with start 0, end 0
            // and null ids; 0 with count 0, or 2, calls onFinished; 1 calls onProgress. Any other
            // code, such as 3, is ignored.
            switch (status) {
                case 0:
                    int count = intent.getIntExtra("count", 0);
                    if (count > 0) {
                        article.refreshCallback.onItemsLoaded(0, 0, count, null, deleted);
                    } else {
                        article.refreshCallback.onFinished(deleted);
                    }
                    break;
                case 1:
                    article.refreshCallback.onProgress(status);
                    break;
                case 2:
                    article.refreshCallback.onFinished(deleted);
                    break;
            }
        }
    }
}
