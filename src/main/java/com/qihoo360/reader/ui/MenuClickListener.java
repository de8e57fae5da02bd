/*
 * Toggles the reader menu on the channel screen and records a statistics event for each tap.
 */
package com.qihoo360.reader.ui;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class MenuClickListener implements View.OnClickListener {
    final ChannelMainActivity activity;

    MenuClickListener(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null container counts as hidden, so the first tap shows the menu.
        if (activity.readerMenuContainer == null ||
                activity.readerMenuContainer.getVisibility() != View.VISIBLE) {
            activity.showReaderMenu();
        } else {
            activity.hideReaderMenu();
        }
        StatisticsManager.getInstance().record(UXKeys.KEY_1002002, 1);
    }
}
