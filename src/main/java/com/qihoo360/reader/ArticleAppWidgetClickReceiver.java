/*
 * On the refresh broadcast, reloads the articles of the widget's current channel through the
 * content resolver and then redraws every widget; any other action is ignored.
 */
package com.qihoo360.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.reader.widget.ArticleAppWidgetProvider;
import com.qihoo360.reader.widget.WidgetPrefs;

/**
 * Handles the widget's refresh button.
 */
public class ArticleAppWidgetClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action from throwing.
        if ("action_refresh".equals(intent.getAction())) {
            WidgetPrefs.refreshArticles(context.getContentResolver(), WidgetPrefs.getCurrentChannel(), null);
            ArticleAppWidgetProvider.updateAllWidgets(context);
        }
    }
}
