/*
 * Passes channel switch view events to the channel activity. Scroll offsets move the title bar,
 * and a preselected channel scrolls the title bar to its tab. A settled selection refreshes the
 * edge indicators and shows the tips.
 */
package com.qihoo360.reader.ui;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ui.view.ChannelSwitchCallback;
import com.qihoo360.reader.util.LogUtils;

class ChannelSwitchListener implements ChannelSwitchCallback {
    final ChannelMainActivity activity;

    ChannelSwitchListener(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitchBegin() {
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {
        // The title bar follows the finger position while the user drags.
        activity.titleBar.onTouchScroll(scrollX, scrollY);
        LogUtils.logError("SwitchChannel", "---------- " + String.valueOf(scrollX));
    }

    @Override
    public void onChannelSelected(String channel, boolean userAction) {
        // The left arrow hides on the first channel and the right arrow on the last; on a middle
        // channel both become VISIBLE. showTips then applies these stored values.
        activity.leftIndicatorVisibility = activity.channelSwitchView.isAtStart() ? View.GONE : View.VISIBLE;
        activity.rightIndicatorVisibility = !activity.channelSwitchView.isAtEnd() ? View.VISIBLE : View.GONE;
        activity.indicatorListener.showTips();
        // Recorded once: while activity.horizontalScrollRecorded is false. commit() writes the
        // preference synchronously.
        if (!activity.horizontalScrollRecorded) {
            activity.horizontalScrollRecorded = true;
            StatisticsManager.getInstance().record(UXKeys.KEY_1002012, 1);
            AppSettings.getPreferences().edit().putBoolean("horizontal_scroll_recorded", true).commit();
        }
    }

    @Override
    public void onChannelPreselected(String channel, boolean userAction) {
        LogUtils.logDebug("SwitchChannel", "Channel: " + channel);
        activity.titleBar.scrollToItem(channel, userAction);
    }
}
