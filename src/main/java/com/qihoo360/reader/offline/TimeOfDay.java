/*
 * Hour and minute of a day, converted from seconds since midnight and to the next matching
 * calendar moment.
 */
package com.qihoo360.reader.offline;

import java.util.Calendar;

public class TimeOfDay {

	public int hour;
	public int minute;

	/**
	 * Leftover seconds are dropped: 30659 gives 8 h and (30659 - 28800) / 60 = 30 min.
	 */
	public static TimeOfDay fromSeconds(int seconds) {
		TimeOfDay t = new TimeOfDay();
		t.hour = seconds / 3600;
		t.minute = (seconds - t.hour * 3600) / 60;
		return t;
	}

	/** 获取当前时间的下一次 {@link TimeOfDay} 表示的时间 */
	public Calendar toCalendar() {
		Calendar now = Calendar.getInstance();
		int currentHour = now.get(Calendar.HOUR_OF_DAY);
		int currentMinute = now.get(Calendar.MINUTE);
		// An equal hour and minute counts as already past, so at 08:30 the result for 08:30 is
		// tomorrow.
		if (hour < currentHour || (hour == currentHour && minute <= currentMinute)) {
			now.add(Calendar.DAY_OF_YEAR, 1); // next day
		}
		now.set(Calendar.HOUR_OF_DAY, hour);
		now.set(Calendar.MINUTE, minute);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		return now;
	}

}
