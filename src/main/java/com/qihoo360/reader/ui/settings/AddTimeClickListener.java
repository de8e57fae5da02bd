/*
 * Handles an add-time click: turns scheduled offline on first if it is off, has the fragment add a
 * schedule, records that one was added and updates the hint's visibility.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

import com.qihoo360.reader.AppSettings;

class AddTimeClickListener implements View.OnClickListener
{
    final ScheduleFragment fragment;

    AddTimeClickListener(ScheduleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // The enabled switch is clicked only while scheduled offline is off, and this happens
        // before the schedule is added.
        if (!AppSettings.isScheduledOfflineEnabled())
        {
            fragment.enabledSwitch.onClick(null);
        }

        fragment.addSchedule();
        AppSettings.setScheduleAdded(true);
        fragment.updateHintVisibility(fragment.getView());
    }
}
