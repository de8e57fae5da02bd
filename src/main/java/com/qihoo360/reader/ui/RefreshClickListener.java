/*
 * On a tap, calls deactivatePage() on the channel switch view and records a statistics event.
 */
package com.qihoo360.reader.ui;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class RefreshClickListener implements View.OnClickListener {
    final ChannelMainActivity activity;

    RefreshClickListener(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.channelSwitchView.deactivatePage();
        StatisticsManager.getInstance().record(UXKeys.KEY_1002001, 1);
    }
}
