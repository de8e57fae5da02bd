/*
 * Reapplies the held activity's theme whenever a broadcast it is registered for arrives; the
 * intent's contents are ignored.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ReloadReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applyTheme();
    }
}
