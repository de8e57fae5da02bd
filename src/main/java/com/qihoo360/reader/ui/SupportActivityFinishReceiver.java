/*
 * Finishes its SupportBaseActivity on any broadcast it gets; SupportBaseActivity registers it for
 * the finish-all action that BaseActivity.finishAllActivities sends.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SupportActivityFinishReceiver extends BroadcastReceiver {

    final SupportBaseActivity activity;
    SupportActivityFinishReceiver(SupportBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
