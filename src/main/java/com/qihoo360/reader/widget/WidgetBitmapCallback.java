package com.qihoo360.reader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Receives the loaded image and redraws only the widget it was created for, and only while that
 * widget still shows the article the image was loaded for.
 */
final class WidgetBitmapCallback implements BitmapListener {
    final Context context;
    final AppWidgetManager manager;
    final int widgetId;
    final int index;

    WidgetBitmapCallback(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        manager = appWidgetManager;
        this.widgetId = widgetId;
        index = WidgetPrefs.getWidgetIndex(widgetId);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (WidgetPrefs.getWidgetIndex(widgetId) != index) {
            return;
        }
        ArticleAppWidgetProvider.updateWidgetWithBitmap(context, manager, widgetId, bitmap);
    }
}
