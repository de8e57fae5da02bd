/*
 * Forwards each checked-state change of the button it is attached to into
 * AppSettings.setAboutSwitch, passing the new checked value unchanged.
 */
package com.qihoo360.reader.ui;

import android.widget.CompoundButton;

import com.qihoo360.reader.AppSettings;

class AboutCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AboutActivity aboutActivity;

    AboutCheckedListener(AboutActivity activity) {
        this.aboutActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setAboutSwitch(isChecked);
    }
}
