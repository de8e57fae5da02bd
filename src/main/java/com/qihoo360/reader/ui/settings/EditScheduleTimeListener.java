package com.qihoo360.reader.ui.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qihoo360.reader.R;
import com.qihoo360.reader.offline.OfflineAlarmScheduler;

class EditScheduleTimeListener implements TimePickerDialog.OnTimeSetListener
{
    final int index;
    final ScheduleFragment fragment;

    EditScheduleTimeListener(ScheduleFragment fragment, int index)
    {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
    {
        // The callback is ignored when there is no dialog or while the dialog is being dismissed.
        if (fragment.dialog == null || fragment.dialog.isDismissing())
        {
            return;
        }

        // Stored as seconds since midnight: 7:30 gives 7*3600 + 30*60 = 27000. The edit fails if
        // that time already exists.
        if (!fragment.scheduleAdapter.editTime(index, hourOfDay * 3600 + minute * 60))
        {
            Toast.makeText(fragment.getActivity(), R.string.rd_edit_schedule_fail_msg, Toast.LENGTH_SHORT).show();
        } else
        {
            // The list is saved and the next alarm rescheduled only after a successful edit.
            fragment.scheduleAdapter.saveTimes();
            OfflineAlarmScheduler.scheduleNextAlarm(fragment.getActivity());
        }
    }
}
