/*
 * Sets RTC_WAKEUP alarms, choosing the AlarmManager call by Android version.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * Sets wake-up alarms that also fire in Doze (API 23+).
 */
public class AlarmManagerCompat {
	private final AlarmManager alarmManager;

	public AlarmManagerCompat(AlarmManager alarmManager) {
		this.alarmManager = alarmManager;
	}

	public void set(long triggerAtMillis, PendingIntent operation) {
		// setAndAllowWhileIdle does not exist below API 23, so plain set is used there. Both calls
		// take wall-clock milliseconds and wake the device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
		}
	}
}
