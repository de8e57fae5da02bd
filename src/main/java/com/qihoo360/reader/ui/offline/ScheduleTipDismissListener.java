/*
 * Click handler of the schedule tip: it reads the activity's checkbox, turns the schedule tip
 * setting off if ticked, and finishes the activity.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

import com.qihoo360.reader.AppSettings;

class ScheduleTipDismissListener implements View.OnClickListener {
    final ScheduleOfflineTipActivity activity;

    ScheduleTipDismissListener(ScheduleOfflineTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tip is turned off only when the checkbox is ticked. The activity closes either way.
        if (activity.notAgainCheckBox.isChecked()) {
            AppSettings.setShowScheduleTip(false);
        }
        activity.finish();
    }
}
