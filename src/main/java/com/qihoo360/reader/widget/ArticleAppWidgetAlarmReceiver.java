/*
 * Handles time changes, time-zone changes and the switch-now broadcast by moving every registered
 * widget on to its next article. ArticleAppWidgetAlarmScheduler sends the switch-now broadcast
 * every 5 seconds. Nothing happens while an app activity is current or the screen is off. If no
 * refresh is running and the last one is at least three hours old, a new article refresh also
 * starts. The static lastSwitchTime is shared by every receiver instance and allows at most one
 * switch per 3 seconds.
 */
package com.qihoo360.reader.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.util.DeviceUtils;

import java.util.List;

/**
 * 文章自动切换的时间到时的处理类.
 * 
 */
public class ArticleAppWidgetAlarmReceiver extends BroadcastReceiver {

    /**
     * Compared with the current time before switching; starting at 0 means the first switch alarm
     * this process handles always switches. Static, since each broadcast gets a new receiver.
     */
    private static long lastSwitchTime = 0;

    // 自动切换所有widget
    private void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<Integer> ids = WidgetPrefs.getWidgetIds();
        for (Integer widgetId : ids) {
            int currentIndex = WidgetPrefs.getWidgetIndex(widgetId);
            // auto update/switch
            currentIndex++;
            // saveWidgetIndex wraps the index back to 0 when it reaches 5 or the stored article
            // count, so index 4 becomes 5 and is saved as 0.
            WidgetPrefs.saveWidgetIndex(context.getContentResolver(), WidgetPrefs.getCurrentChannel(), widgetId, currentIndex);
            // Runs after the save because updateWidget reads the saved index to pick the article.
            ArticleAppWidgetProvider.updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals("com.qihoo360.reader.widget.ArticleAppWidgetAlarmReceiver_Switch_Now")) {
            //判断当前是否在应用内, 在应用内时不刷新widget
            if (BaseActivity.hasCurrentActivity()) {
                return;
            }
            // 手机息屏的时候不刷新widget
            if (!DeviceUtils.isScreenOn(context)) {
                return;
            }
            // 距上次刷新文章超过3个小时才刷新widget
            long lastRefreshArticles = AppSettings.getLastRefreshTime();
            ChannelStore channel = WidgetPrefs.getCurrentChannel();
            // 只要大于刷新频率才可以
            if (!WidgetPrefs.isLoading()
                    && (System.currentTimeMillis() - lastRefreshArticles) >= 10800000L) {
                // No listener is passed, but ArticleRefreshCallback still resets every widget to
                // index 0 and clears the loading flag.
                WidgetPrefs.refreshArticles(context.getContentResolver(), channel, null);
            }
            // 避免短时间内重复切换
            if (System.currentTimeMillis() - lastSwitchTime > 3000) { // 3s
                refreshAllWidgets(context);
                // Stamped only when a switch really happens, so skipped broadcasts do not extend
                // the 3 s window.
                lastSwitchTime = System.currentTimeMillis();
            }
        }
    }
}
