/*
 * Finishes the BaseActivity it was built for on any broadcast it gets; BaseActivity registers it
 * only for the finish-all action.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityFinishReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ActivityFinishReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
