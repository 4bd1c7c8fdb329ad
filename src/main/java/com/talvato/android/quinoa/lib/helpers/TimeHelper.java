/*
 * Puts the clock and the default time zone behind one object, so callers get the current time, an
 * hour-window test and the zone offset from a single place.
 */
package com.talvato.android.quinoa.lib.helpers;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeHelper {

	public long getCurrentTimeInMills() {
		return System.currentTimeMillis();
	}

	/**
	 * True when the hour of now lies in [startHour, endHour), a window that may wrap past
	 * midnight. An unset hour (-1) or an empty window gives false.
	 */
	public boolean isWithinRestrictedTimeWindow(Calendar now, int startHour, int endHour) {
		if (startHour < 0 || endHour < 0 || startHour == endHour) {
			return false;
		}
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// Example: a 22-to-6 window wraps, so hours 23 and 3 match through the OR branch and hour
		// 6 does not. A 9-to-17 window uses the AND branch.
		return startHour < endHour
				? hour >= startHour && hour < endHour
				: hour >= startHour || hour < endHour;
	}

	public long getGmtOffsetInSeconds() {
		return TimeZone.getDefault().getOffset(getCurrentTimeInMills()) / 1000L;
	}
}
