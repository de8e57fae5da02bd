/*
 * Turns a broadcast's boolean "mode" extra into adding or clearing FLAG_FULLSCREEN on one
 * activity's window, but only while ScreenProfile allows fullscreen.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.qihoo.common.ScreenProfile;

/**
 * Applies the boolean "mode" extra to the activity window's fullscreen flag.
 */
class ActivityFullScreenReceiver extends BroadcastReceiver {
    /**
     * The activity whose window the broadcasts change; the receiver keeps it for its whole
     * lifetime.
     */
    final BaseActivity activity;

    ActivityFullScreenReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isFullScreen;
        // Does nothing while ScreenProfile reports fullscreen disabled, so the window keeps its
        // current flags.
        if (!ScreenProfile.isFullScreenEnabled()) {
            return;
        }

        // A missing "mode" extra reads as false and clears the flag.
        isFullScreen = intent.getBooleanExtra("mode", false);
        // Adding or clearing a flag the window already has or lacks changes nothing, so repeated
        // broadcasts with the same mode have no further effect.
        if (isFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
