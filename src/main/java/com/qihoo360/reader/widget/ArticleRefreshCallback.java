/*
 * Wraps the SyncListener passed to refreshAll. On load it resets every listed widget to the first
 * article. Each of its callbacks clears WidgetPrefs.loading and then forwards to the optional
 * inner listener.
 */
package com.qihoo360.reader.widget;

import android.content.ContentResolver;

import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.store.SyncListener;

import java.util.List;

final class ArticleRefreshCallback implements SyncListener {
    final SyncListener callback;
    /**
     * This is a raw list of Integer ids taken when the refresh started, so widgets added during
     * the refresh are not reset.
     */
    final List widgetIds;
    final ContentResolver resolver;
    final ChannelStore channel;

    ArticleRefreshCallback(SyncListener callback, List widgetIds, ContentResolver resolver, ChannelStore channel) {
        this.callback = callback;
        this.widgetIds = widgetIds;
        this.resolver = resolver;
        this.channel = channel;
    }

    @Override
    public void onItemsLoaded(long firstId, long lastId, int count, long[] topIds, boolean offline) {
        // reset every widget to the first article after a refresh
        for (Object widgetId : widgetIds) {
            // The cast is needed because the list is raw; saveWidgetIndex also registers the id if
            // it is missing.
            WidgetPrefs.saveWidgetIndex(resolver, channel, (Integer) widgetId, 0);
        }
        WidgetPrefs.loading = false;
        // The inner callback is null when the alarm receiver starts the refresh.
        if (callback != null) {
            callback.onItemsLoaded(firstId, lastId, count, topIds, offline);
        }
    }

    @Override
    public void onProgress(int state) {
        WidgetPrefs.loading = false;
        if (callback != null) {
            callback.onProgress(state);
        }
    }

    @Override
    public void onFinished(boolean success) {
        WidgetPrefs.loading = false;
        if (callback != null) {
            callback.onFinished(success);
        }
    }
}
