/*
 * Handles the alarm broadcast for a scheduled offline run and always arms the next alarm.
 */
package com.qihoo360.reader.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.reader.AppSettings;

/**
 * Receives the scheduled offline alarm set by OfflineAlarmScheduler: starts a download when
 * scheduling is on and channels are chosen, else marks the download as pending. Then it arms the
 * next alarm.
 */
public class OfflineAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if ("com.qihoo360.reader.offline.OfflineAlarmReceiver.offline_now".equals(intent.getAction())) {
            if (AppSettings.isOfflineScheduleEnabled()
                    && OfflineManager.hasOfflineChannels(context.getContentResolver())) {
                // The application context is passed because the receiver's context lasts only as
                // long as onReceive.
                OfflineManager.start(context.getApplicationContext());
            } else {
                AppSettings.setOfflinePending(true);
            }
            // Rearmed in both branches, so the chain of alarms goes on even when a run is skipped.
            OfflineAlarmScheduler.scheduleNextAlarm(context);
        }
    }
}
