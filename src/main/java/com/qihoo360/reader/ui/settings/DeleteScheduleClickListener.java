package com.qihoo360.reader.ui.settings;

import android.content.DialogInterface;

import com.qihoo360.reader.offline.OfflineAlarmScheduler;

/**
 * Removes the entry at index when the dialog button is pressed. removeTime saves the list itself
 * and ignores indexes past the end. The alarm then follows the remaining times, or stays cancelled
 * when none is left.
 */
class DeleteScheduleClickListener implements android.content.DialogInterface.OnClickListener
{
    final int index;
    final ScheduleFragment fragment;

    DeleteScheduleClickListener(ScheduleFragment fragment, int index)
    {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.scheduleAdapter.removeTime(index);
        OfflineAlarmScheduler.cancelAlarm(fragment.getActivity());
        OfflineAlarmScheduler.scheduleNextAlarm(fragment.getActivity());
    }
}
