/*
 * Supports testing the survey notification. It arms a one-shot alarm that broadcasts to the
 * notification checker ten seconds later, and it reports a failed config download through the
 * shared test notification helper.
 */
package com.talvato.android.quinoa.lib.testing;

import android.app.PendingIntent;
import android.content.Intent;

import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.AlarmManagerCompat;

/**
 * The survey notification check: the notification checker runs soon after the config download.
 */
public class SurveyNotificationTesting {
	static final long CHECKER_DELAY_MILLIS = 10000L;
	static final int NOTIFICATION_ID = 0x513A;

	private final QuinoaContext quinoaContext;

	public SurveyNotificationTesting(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	public void scheduleNewNotificationCheckerAlarm() {
		Intent intent = new Intent().setClassName(quinoaContext.getContext(), PeriodicServiceScheduler.NOTIFICATION_CHECKER_CLASS);
		// Request code 1 keeps this PendingIntent apart from equal intents made with code 0.
		// FLAG_UPDATE_CURRENT reuses it, so a repeated call replaces the pending alarm instead of
		// adding a second one.
		PendingIntent operation = PendingIntent.getBroadcast(quinoaContext.getContext(), 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		new AlarmManagerCompat(quinoaContext.getAlarmManager()).set(System.currentTimeMillis() + CHECKER_DELAY_MILLIS, operation);
	}

	public void showConfigDownloadFailedNotification() {
		DataCollectionVerification.notify(quinoaContext.getContext(), NOTIFICATION_ID, "Survey notification",
				"Failed to download config", false);
	}
}
