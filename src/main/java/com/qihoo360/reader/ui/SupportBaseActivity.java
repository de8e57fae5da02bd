/*
 * Counterpart of BaseActivity for FragmentActivity screens: it registers the same three broadcast
 * actions in onCreate and drops them in onDestroy, and writes the foreground activity into
 * BaseActivity's shared static field. On resume it reapplies brightness and the night mask and
 * records itself; on pause it clears the field. isTopActivity compares that shared field with this
 * instance.
 */
package com.qihoo360.reader.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.util.DeviceUtils;
import com.qihoo360.reader.util.DisplayUtils;

public abstract class SupportBaseActivity extends FragmentActivity {
    private BroadcastReceiver finishReceiver = new SupportActivityFinishReceiver(this);
    private BroadcastReceiver fullScreenReceiver = new FullScreenReceiver(this);
    private BroadcastReceiver nightModeReceiver = new NightModeReceiver(this);

    /**
     * False while this activity is paused, since onPause clears the shared field.
     */
    public boolean isTopActivity() {
        return BaseActivity.getCurrentActivity() == this;
    }

    public void applyNightMode() {
        DeviceUtils.applyBrightness(this, AppSettings.isNightMode());
        applyStatusBarTint();
    }

    protected void applyStatusBarTint() {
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
        // Shares BaseActivity's field, so either kind of activity can clear what the other set.
        BaseActivity.setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyNightMode();
        // Recorded after the night mode is applied.
        BaseActivity.setCurrentActivity(this);
    }
}
