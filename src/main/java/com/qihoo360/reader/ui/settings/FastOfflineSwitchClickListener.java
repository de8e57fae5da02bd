/*
 * Forwards clicks on the whole fast-offline row to the fragment's switch, as if the switch itself
 * had been clicked.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

class FastOfflineSwitchClickListener
    implements android.view.View.OnClickListener
{

    final OfflineSettingsFragment fragment;

    FastOfflineSwitchClickListener(OfflineSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.fastOfflineSwitch.onClick(view);
    }
}
