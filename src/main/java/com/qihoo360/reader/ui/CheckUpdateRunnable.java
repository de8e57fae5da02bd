/*
 * Each call to run() starts a launch-time update check through a new UpdateChecker bound to the
 * channel activity.
 */
package com.qihoo360.reader.ui;

import com.qihoo360.reader.updater.UpdateChecker;

class CheckUpdateRunnable implements Runnable {
    final ChannelMainActivity activity;

    CheckUpdateRunnable(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new UpdateChecker(activity).checkOnLaunch();
    }
}
