/*
 * Receives the time picked in the schedule screen's add dialog and stores it in the fragment's
 * list as seconds since midnight. On success the list is saved and the next offline alarm is
 * scheduled. When that time is already listed, only a failure toast is shown.
 */
package com.qihoo360.reader.ui.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qihoo360.reader.R;
import com.qihoo360.reader.offline.OfflineAlarmScheduler;

class AddScheduleTimeListener implements TimePickerDialog.OnTimeSetListener
{
    final ScheduleFragment fragment;

    AddScheduleTimeListener(ScheduleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
    {
        // A pick that arrives with no dialog, or while the dialog is closing, is dropped.
        if (fragment.dialog == null || fragment.dialog.isDismissing())
        {
            return;
        }

        // Seconds since midnight: 21:05 gives 21*3600 + 5*60 = 75900. A duplicate time is rejected
        // and a short toast is shown.
        if (!fragment.scheduleAdapter.addTime(hourOfDay * 3600 + minute * 60))
        {
            Toast.makeText(fragment.getActivity(), R.string.rd_add_schedule_fail_msg, Toast.LENGTH_SHORT).show();
        } else
        {
            // addTime only changes the in-memory list, so the save has to be done here.
            fragment.scheduleAdapter.saveTimes();
            OfflineAlarmScheduler.scheduleNextAlarm(fragment.getActivity());
        }
    }
}
