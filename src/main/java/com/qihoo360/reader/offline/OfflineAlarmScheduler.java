/*
 * Schedules the offline-download alarm: scheduleNextAlarm picks the next stored time of day after
 * now, arms one RTC_WAKEUP alarm for it and records its time in AppSettings. cancelAlarm cancels
 * that alarm and clears the record. Both share a lazily created AlarmManager and PendingIntent
 * held in static fields, so cancel targets the same broadcast that was set.
 */
package com.qihoo360.reader.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ReaderConfig;
import com.qihoo360.reader.ui.settings.ScheduleFragment;
import com.qihoo360.reader.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OfflineAlarmScheduler {
	private static AlarmManager alarmManager;
	private static PendingIntent alarmIntent;
	
	/**
	 * Seconds since midnight with the seconds field dropped: 14:05:40 gives 50700.
	 */
	private static int secondsOfDay(Calendar now) {
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
	}
	
	/**
	 * sortedTimes must be ascending seconds of day. The first entry strictly after now wins,
	 * otherwise the earliest is used, which toCalendar places tomorrow. With [28800, 64800] at
	 * 19:30 (70200), none is later, so the result is 08:00 the next day; at exactly 08:00, 28800
	 * is not later, so the result is 18:00 today. Null or empty input returns null, and
	 * scheduleNextAlarm then arms nothing.
	 */
	private static Calendar nextAlarmTime(ArrayList<Integer> sortedTimes) {
		if (sortedTimes != null && sortedTimes.size() > 0) {
			int timeOfDay = secondsOfDay(Calendar.getInstance());

			for (int time : sortedTimes) {
				if (timeOfDay < time) {
					return TimeOfDay.fromSeconds(time).toCalendar();
				}
			}

			return TimeOfDay.fromSeconds(sortedTimes.get(0)).toCalendar();
		} else {
			return null;
		}
	}
	
	public static void scheduleNextAlarm(Context context) {
		if (AppSettings.isOfflineScheduleEnabled()) {
			ArrayList<Integer> sortedTimes = ScheduleFragment.loadScheduledTimes();
			Calendar nextTime = nextAlarmTime(sortedTimes);

			// The alarm is not re-armed when the stored time equals the computed one; cancelAlarm
			// clears the stored time.
			if (nextTime != null && nextTime.getTimeInMillis() != AppSettings.getOfflineAlarmTime()) {
				getAlarmManager(context).set(AlarmManager.RTC_WAKEUP,
						nextTime.getTimeInMillis(), getAlarmIntent(context));
				AppSettings.setOfflineAlarmTime(nextTime.getTimeInMillis());
				
				if (ReaderConfig.DEBUG) { 
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					LogUtils.logDebug(OfflineAlarmScheduler.class, 
							"OfflineAlarm: scheduled " + format.format(nextTime.getTime()));
				}
			}

		}
	}

	public static void cancelAlarm(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		getAlarmManager(context).cancel(getAlarmIntent(context));
		// Forget the cancelled time, so that scheduleNextAlarm arms the same time again.
		AppSettings.setOfflineAlarmTime(0);
	}

	private static AlarmManager getAlarmManager(Context context) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		return alarmManager;
	}
	
	/**
	 * On Android 12 (API 31) and later the flag argument adds FLAG_IMMUTABLE, since PendingIntent
	 * there needs a mutability flag; the request code is 0.
	 */
	private static PendingIntent getAlarmIntent(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		if (alarmIntent == null) {
			Intent intent = new Intent(context, OfflineAlarmReceiver.class);
			intent.setAction("com.qihoo360.reader.offline.OfflineAlarmReceiver.offline_now");
			alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
		}
		return alarmIntent;
	}
	
}
