/*
 * Common base for the app's plain activities: it tracks which activity is in the foreground and
 * reacts to three app-wide broadcasts. Each instance registers its three receivers in onCreate and
 * unregisters them in onDestroy, so they stay live while the activity sits in the background. A
 * static field, also written by SupportBaseActivity, holds the resumed activity and is cleared on
 * pause. On every resume the theme is reapplied, so a night-mode change made elsewhere shows when
 * the user returns.
 */
package com.qihoo360.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.util.DeviceUtils;
import com.qihoo360.reader.util.DisplayUtils;

public abstract class BaseActivity extends Activity {
    /**
     * Shared with SupportBaseActivity; null while no activity of either kind is resumed. The
     * outgoing activity pauses before the incoming one resumes, so the value ends up pointing at
     * the new one.
     */
    private static Activity currentActivity = null;

    private BroadcastReceiver finishReceiver = new ActivityFinishReceiver(this);
    private BroadcastReceiver fullScreenReceiver = new ActivityFullScreenReceiver(this);
    private BroadcastReceiver nightModeReceiver = new ReloadReceiver(this);

    static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }


    /**
     * Sends the action every BaseActivity and SupportBaseActivity registers in onCreate, so each
     * created and not yet destroyed instance finishes itself.
     */
    public static void finishAllActivities() {
        ReaderApplication.getInstance().sendBroadcast(new Intent("reader_broadcast_existing_all_activities"));
    }

    static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean hasCurrentActivity() {
        return currentActivity != null;
    }

    /**
     * Brightness first, then the night mask through applyWindowStyle, which subclasses may
     * override.
     */
    public void applyTheme() {
        DeviceUtils.applyBrightness(this, AppSettings.isNightMode());
        applyWindowStyle();
    }

    protected void applyWindowStyle() {
        if (AppSettings.isNightMode()) {
            DisplayUtils.addNightMask(this, getWindow().getDecorView());
        } else {
            DisplayUtils.removeNightMask(this, getWindow().getDecorView());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter itfilter = new IntentFilter("reader_broadcast_existing_all_activities");
        registerReceiver(finishReceiver, itfilter);
        itfilter = new IntentFilter("broadcast_switch_the_day_and_night_mode");
        registerReceiver(nightModeReceiver, itfilter);
        itfilter = new IntentFilter("broadcast_switch_full_screen_mode");
        registerReceiver(fullScreenReceiver, itfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        unregisterReceiver(nightModeReceiver);
        unregisterReceiver(fullScreenReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again by the next resumed activity, so hasCurrentActivity is false
        // while nothing is in the foreground.
        setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
        setCurrentActivity(this);
    }
}
