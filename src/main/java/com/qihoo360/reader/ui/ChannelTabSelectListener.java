/*
 * Reacts to a channel tab selection by switching the channel view, posting a state update for
 * later, and recording a usage statistic.
 */
package com.qihoo360.reader.ui;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.ui.view.TabSelectListener;

/**
 * A tab selection switches the channel view to the tab's channel and records the selection.
 */
class ChannelTabSelectListener implements TabSelectListener {
    final ChannelMainActivity activity;

    ChannelTabSelectListener(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(ArticleIndex ai, boolean userAction) {
        // userAction is passed on unchanged, so the switch view gets the same flag the tab
        // reported.
        activity.channelSwitchView.selectChannelDelayed(ai.channel, userAction);
        // Posted so that the first/last-channel checks run on a later pass of the view's queue,
        // not inside the switch call.
        activity.channelSwitchView.post(new UpdateStateRunnable(this));
        // One count is recorded under KEY_1002030 for every selection, whether userAction is true
        // or not.
        StatisticsManager.getInstance().record(UXKeys.KEY_1002030, 1);
    }
}
