/*
 * Click handler that closes the settings screen by finishing the SettingsActivity passed in at
 * construction.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

class CloseSettingsClickListener implements android.view.View.OnClickListener
{
    final SettingsActivity activity;

    CloseSettingsClickListener(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
