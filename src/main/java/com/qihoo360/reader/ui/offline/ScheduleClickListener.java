/*
 * Handles the complete pane's set-schedule button. It calls ScheduleFragment.enableOffline with
 * the host activity, then pushes a new ScheduleFragment onto the fragment's manager with
 * OfflineActivity.addFragment.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

import com.qihoo360.reader.ui.settings.ScheduleFragment;

class ScheduleClickListener implements View.OnClickListener {
    final OfflineDownloadFragment fragment;

    ScheduleClickListener(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ScheduleFragment.enableOffline(fragment.getActivity());
        OfflineActivity.addFragment(fragment.getFragmentManager(), new ScheduleFragment());
    }
}
