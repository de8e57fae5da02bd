/*
 * A click pops the top entry off the back stack of the ScheduleFragment's fragment manager,
 * returning to the previous entry.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

/**
 * Forwards each click to its ScheduleFragment; it keeps no state of its own.
 */
class ScheduleBackClickListener implements View.OnClickListener
{
    final ScheduleFragment fragment;

    ScheduleBackClickListener(ScheduleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.getFragmentManager().popBackStack();
    }
}
