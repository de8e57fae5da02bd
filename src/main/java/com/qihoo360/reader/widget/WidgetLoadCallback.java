/*
 * Redraws one widget after a first-load fetch started from the loading state, keeping the loading
 * views so a progress report can turn them into the failure state.
 */
package com.qihoo360.reader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.qihoo360.reader.store.SyncListener;

final class WidgetLoadCallback implements SyncListener {
    final Context context;
    final AppWidgetManager manager;
    final int widgetId;
    final RemoteViews views;

    /**
     * Constructor.
     * 
     * @param context {@link Context}
     * @param appWidgetManager {@link AppWidgetManager}
     * @param widgetId int
     * @param views {@link RemoteViews}
     * 
     */
    WidgetLoadCallback(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views) {
        this.context = context;
        manager = appWidgetManager;
        this.widgetId = widgetId;
        this.views = views;
    }

    @Override
    public void onItemsLoaded(long firstId, long lastId, int count, long[] topIds, boolean offline) {
        // updateWidget rereads the store, so articles appear if any arrived; if the store is still
        // empty, it shows the loading state again and starts another fetch when online.
        ArticleAppWidgetProvider.updateWidget(context, manager, widgetId);
    }

    @Override
    public void onFinished(boolean success) {
        ArticleAppWidgetProvider.updateWidget(context, manager, widgetId);
    }

    @Override
    public void onProgress(int state) {
        // Any progress report, whatever its state value, shows the failure view and pushes it
        // directly.
        ArticleAppWidgetProvider.showLoadFailure(context, views);
        manager.updateAppWidget(widgetId, views);
    }
}
