/*
 * Reapplies the channel screen layout after a configuration change. It rebuilds the title bar
 * items, closes the reader menu and tells the switch view about a new orientation.
 */
package com.qihoo360.reader.ui;

import android.content.res.Configuration;

class OrientationChangeRunnable implements Runnable {
    final ChannelMainActivity activity;
    final Configuration configuration;

    OrientationChangeRunnable(ChannelMainActivity activity, Configuration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        activity.titleBar.setItems(activity.channels, null);
        if (activity.readerMenuContainer != null) {
            activity.hideReaderMenu();
        }
        int newOrientation = configuration.orientation;
        // Only a real change reaches the switch view. The stored value is updated afterwards, so a
        // repeat with the same orientation does nothing.
        if (newOrientation != activity.orientation) {
            activity.channelSwitchView.onOrientationChanged(newOrientation);
            activity.orientation = newOrientation;
        }
    }
}
