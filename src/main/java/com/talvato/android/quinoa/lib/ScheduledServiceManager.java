/*
 * Each job's last run lives in its own private preferences file, keyed by tag. The next fire time
 * is derived from that value, the interval and the restricted hours.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.util.Calendar;

/**
 * Keeps the last run of each periodic job and plans its next one.
 */
public class ScheduledServiceManager {
	private final SharedPreferences executions;
	private final TimeHelper timeHelper;

	public ScheduledServiceManager(QuinoaContext quinoaContext, TimeHelper timeHelper) {
		this.executions = quinoaContext.getContext().getSharedPreferences("quinoa_executions", Context.MODE_PRIVATE);
		this.timeHelper = timeHelper;
	}

	public void saveLastExecutionTime(String tag) {
		executions.edit().putLong(tag, timeHelper.getCurrentTimeInMills()).apply();
	}

	/**
	 * The last run plus the interval (now at the earliest), moved to the end of the restricted
	 * hours when it falls within them.
	 */
	public long computeFirstFireTimeInMillis(String tag, long intervalMillis, int restrictedStartHour, int restrictedEndHour) {
		// A tag that has never run reads as 0, so the sum lies in the past and the max gives now.
		long fireTime = Math.max(timeHelper.getCurrentTimeInMills(), executions.getLong(tag, 0L) + intervalMillis);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(fireTime);
		if (timeHelper.isWithinRestrictedTimeWindow(calendar, restrictedStartHour, restrictedEndHour)) {
			// Example with restricted hours 22 to 7: a fire time of 23:30 gives 7:00 that same
			// day, which is not after it, so the day is advanced; a fire time of 03:00 keeps 7:00
			// of the same day.
			Calendar end = (Calendar) calendar.clone();
			end.set(Calendar.HOUR_OF_DAY, restrictedEndHour);
			end.set(Calendar.MINUTE, 0);
			end.set(Calendar.SECOND, 0);
			end.set(Calendar.MILLISECOND, 0);
			// Using not-after also advances an end equal to the fire time.
			if (!end.after(calendar)) {
				end.add(Calendar.DAY_OF_MONTH, 1);
			}
			fireTime = end.getTimeInMillis();
		}
		return fireTime;
	}
}
