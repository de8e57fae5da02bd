/*
 * After a boot, re-arms the widget alarm and the offline download alarm. updateScheduleState
 * stores two flags in the app preferences and enables or disables this receiver as a component, so
 * boot broadcasts reach it only while at least one of the two features is on. Callers must call it
 * whenever either feature changes, or the enabled state will not match the stored flags.
 */
package com.qihoo360.reader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.qihoo360.reader.offline.OfflineAlarmScheduler;
import com.qihoo360.reader.widget.ArticleAppWidgetAlarmScheduler;

/**
 * Re-arms the widget switch alarm and the scheduled offline alarm after a reboot. It keeps itself
 * enabled only while the widget or scheduled offline download is on.
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Preference keys of the two flags. Both default to false, so the receiver stays disabled
     * until a caller sets one of them.
     */
    private static final String WIDGET_ON = "boot_widget_on";
    private static final String SCHEDULE_ON = "boot_schedule_on";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ArticleAppWidgetAlarmScheduler.updateAlarmState(context);
            // Alarms are gone after a reboot but the stored alarm time is not, and the scheduler
            // skips a time equal to it.
            AppSettings.setOfflineAlarmTime(0);
            OfflineAlarmScheduler.scheduleNextAlarm(context);
        }
    }

    /**
     * Records whether the widget and the offline schedule are on (null leaves a flag unchanged)
     * and enables this receiver while either is.
     */
    public static void updateScheduleState(Context context, Boolean widget, Boolean schedule) {
        SharedPreferences prefs = AppSettings.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (widget != null) {
            editor.putBoolean(WIDGET_ON, widget.booleanValue());
        }
        if (schedule != null) {
            editor.putBoolean(SCHEDULE_ON, schedule.booleanValue());
        }
        // After commit, the reads just below see the values written here, together with any flag
        // that was left unchanged.
        editor.commit();
        // Example: widget=false and schedule=null, with schedule stored as true, leaves the
        // receiver enabled.
        boolean enabled = prefs.getBoolean(WIDGET_ON, false) || prefs.getBoolean(SCHEDULE_ON, false);
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
