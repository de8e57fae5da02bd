package com.qihoo360.reader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Receives the loaded image and redraws only the widget it was created for.
 */
final class WidgetBitmapCallback implements BitmapListener {
    final Context context;
    final AppWidgetManager manager;
    final int widgetId;

    WidgetBitmapCallback(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        manager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ArticleAppWidgetProvider.updateWidgetWithBitmap(context, manager, widgetId, bitmap);
    }
}
