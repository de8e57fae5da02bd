/*
 * Reapplies brightness and the night mask on its SupportBaseActivity, through applyNightMode,
 * whenever the day/night switch broadcast arrives.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NightModeReceiver extends BroadcastReceiver {
    final SupportBaseActivity activity;
    NightModeReceiver(SupportBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applyNightMode();
    }
}
