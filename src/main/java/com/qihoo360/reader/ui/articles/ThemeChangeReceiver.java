/*
 * Broadcast receiver that sets the viewer pager's night mode to the opposite of what
 * AppSettings.isNightMode() returns when an intent arrives. It ignores the intent's contents.
 */
package com.qihoo360.reader.ui.articles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.reader.AppSettings;

class ThemeChangeReceiver extends BroadcastReceiver {
    final ArticleViewerActivity activity;

    ThemeChangeReceiver(ArticleViewerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.viewPager.setNightMode(!AppSettings.isNightMode());
    }
}
