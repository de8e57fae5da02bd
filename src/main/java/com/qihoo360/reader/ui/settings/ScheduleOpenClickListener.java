/*
 * Opens the schedule list from offline settings. Each click pushes a new ScheduleFragment through
 * OfflineActivity.addFragment, using this fragment's fragment manager.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

import com.qihoo360.reader.ui.offline.OfflineActivity;

class ScheduleOpenClickListener implements android.view.View.OnClickListener
{

    final OfflineSettingsFragment fragment;

    ScheduleOpenClickListener(OfflineSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        OfflineActivity.addFragment(fragment.getFragmentManager(), new ScheduleFragment());
    }
}
