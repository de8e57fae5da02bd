package com.qihoo360.reader.ui.settings;

import com.qihoo.hip.StatsCounter;
import com.qihoo.hip.StatsKeys;
import com.qihoo360.reader.ui.SwitchChangeListener;

class FastOfflineChangeListener
    implements SwitchChangeListener
{
    final OfflineSettingsFragment fragment;

    FastOfflineChangeListener(OfflineSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onSwitchChanged(boolean flag)
    {
        // Only turning fast offline on is counted, and turning it off records nothing.
        if (flag)
        {
            StatsCounter.getInstance().addCount(StatsKeys.FAST_OFFLINE_TURNED_ON, 1);
        }
    }
}
