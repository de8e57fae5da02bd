/*
 * Opens the channel picker from the offline settings screen. Each click pushes a new
 * ChannelsFragment through OfflineActivity.addFragment and adds one to a usage counter.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.ui.offline.OfflineActivity;

class ChannelsOpenClickListener implements android.view.View.OnClickListener
{

    final OfflineSettingsFragment fragment;

    ChannelsOpenClickListener(OfflineSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        OfflineActivity.addFragment(fragment.getFragmentManager(), new ChannelsFragment(null));
        StatisticsManager.getInstance().addCount(UXKeys.KEY_2001010, 1);
    }
}
