/*
 * Turns the window's full-screen flag on or off for its SupportBaseActivity when the full-screen
 * broadcast arrives, but only where ScreenProfile.supportsFullScreen() returns true.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.qihoo.device.ScreenProfile;

class FullScreenReceiver extends BroadcastReceiver {
    final SupportBaseActivity activity;

    FullScreenReceiver(SupportBaseActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ScreenProfile.supportsFullScreen()) {
            // A missing "mode" extra reads as false, so such a broadcast leaves full screen.
            boolean mode = intent.getBooleanExtra("mode", false);
            if (mode) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
