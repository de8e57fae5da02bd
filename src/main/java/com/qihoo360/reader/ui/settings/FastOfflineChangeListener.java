/*
 * Listens for the fast-offline switch changing state. Only a change to on adds one to a usage
 * counter; turning it off records nothing, and no setting is written here.
 */
package com.qihoo360.reader.ui.settings;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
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
    public void onSwitchChanged(boolean isChecked)
    {
        if (isChecked)
        {
            StatisticsManager.getInstance().addCount(UXKeys.KEY_2001007, 1);
        }
    }
}
