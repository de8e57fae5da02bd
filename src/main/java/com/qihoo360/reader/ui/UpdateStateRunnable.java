/*
 * Recomputes the channel screen's edge indicator visibility from the switch view's position, the
 * same way ChannelSwitchListener does on a selection, then shows the tips.
 */
package com.qihoo360.reader.ui;

import android.view.View;

class UpdateStateRunnable implements Runnable {
    final ChannelTabSelectListener owner;

    UpdateStateRunnable(ChannelTabSelectListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.leftIndicatorVisibility = owner.activity.channelSwitchView.isAtStart() ? View.GONE : View.VISIBLE;
        owner.activity.rightIndicatorVisibility = !owner.activity.channelSwitchView.isAtEnd() ? View.VISIBLE : View.GONE;
        owner.activity.indicatorListener.showTips();
    }
}
