/*
 * Wraps ChannelMainActivity.addLauncherShortcut in a Runnable so the call can be posted to a
 * handler or view and run later.
 */
package com.qihoo360.reader.ui;

/**
 * Adds the launcher shortcut through the activity and does nothing else.
 */
class AddShortcutRunnable implements Runnable {
    final ChannelMainActivity activity;

    AddShortcutRunnable(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.addLauncherShortcut();
    }
}
