/*
 * Serves ScheduleOfflineTipActivity. It calls ScheduleFragment.enableOffline, starts
 * SettingsActivity opened on ScheduleFragment by its class name, and then finishes the tip
 * activity.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

import com.qihoo360.reader.ui.settings.ScheduleFragment;
import com.qihoo360.reader.ui.settings.SettingsActivity;

class ScheduleTipSettingsListener implements View.OnClickListener {
    final ScheduleOfflineTipActivity activity;

    ScheduleTipSettingsListener(ScheduleOfflineTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ScheduleFragment.enableOffline(activity);
        SettingsActivity.start(activity, ScheduleFragment.class.getName());
        activity.finish();
    }
}
