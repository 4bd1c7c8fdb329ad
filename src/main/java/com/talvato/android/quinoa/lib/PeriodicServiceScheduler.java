/*
 * Schedules the SDK's two recurring jobs from their stored last-run times. enableAll asks
 * ScheduledServiceManager for the next daily config download time, turns it into a delay and
 * schedules a one-off GCM task, then sets the notification checker alarm.
 * updateNotificationChecker reads the restricted hours from the notification config and registers
 * an inexact repeating wake-up alarm. That alarm broadcasts to the checker receiver, which is
 * addressed by class name.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;

/**
 * Schedules the periodic jobs: the config download (a GCM task) and the notification checker (an
 * alarm kept out of the restricted hours).
 */
public class PeriodicServiceScheduler {
	/**
	 * Key for the checker's last-run time in ScheduledServiceManager's store.
	 */
	static final String NOTIFICATION_CHECKER_TAG = "NotificationCheckerReceiver";
	/**
	 * Addressed by this string through setClassName, so no compile-time reference to the receiver
	 * class is needed.
	 */
	public static final String NOTIFICATION_CHECKER_CLASS = "com.talvato.android.quinoa.lib.notifications.NotificationCheckerReceiver";

	private final QuinoaContext quinoaContext;
	private final AlarmManager alarmManager;
	private final GcmNetworkManager gcmNetworkManager;
	private final ConfigLoader configLoader;
	private final ScheduledServiceManager scheduledServiceManager;

	public PeriodicServiceScheduler(QuinoaContext quinoaContext, AlarmManager alarmManager, GcmNetworkManager gcmNetworkManager,
									ConfigLoader configLoader, ScheduledServiceManager scheduledServiceManager) {
		this.quinoaContext = quinoaContext;
		this.alarmManager = alarmManager;
		this.gcmNetworkManager = gcmNetworkManager;
		this.configLoader = configLoader;
		this.scheduledServiceManager = scheduledServiceManager;
	}

	public void enableAll() {
		long downloadAt = scheduledServiceManager.computeFirstFireTimeInMillis(
				ConfigDownloadService.TAG, AlarmManager.INTERVAL_DAY, -1, -1);
		// Integer division gives whole seconds, and a due time already past gives 0. Example: due
		// 90 minutes from now gives delaySec 5400, and 9000 is passed as the second bound.
		long delaySec = Math.max(0L, (downloadAt - System.currentTimeMillis()) / 1000L);
		gcmNetworkManager.schedule(GcmNetworkManagerHelper.buildOneoffTask(
				ConfigDownloadService.class, ConfigDownloadService.TAG, delaySec, delaySec + 3600L, true));
		updateNotificationChecker(null);
	}

	/**
	 * Moves the checker alarm to its next allowed time. A null interval is the default half day.
	 */
	public void updateNotificationChecker(Long intervalMillis) {
		long interval = intervalMillis != null ? intervalMillis : AlarmManager.INTERVAL_HALF_DAY;
		// -1 is used when the config has no such hour.
		int startHour = configLoader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "restrictedStartTimeHour", -1);
		int endHour = configLoader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "restrictedEndTimeHour", -1);
		long fireAt = scheduledServiceManager.computeFirstFireTimeInMillis(NOTIFICATION_CHECKER_TAG, interval, startHour, endHour);
		// Inexact repeating alarms may be batched by the system, so the checker fires near fireAt
		// and roughly every interval, not exactly. Registering an equal PendingIntent replaces the
		// earlier alarm.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, fireAt, interval, getNotificationCheckerIntent(quinoaContext));
	}

	private static PendingIntent getNotificationCheckerIntent(QuinoaContext quinoaContext) {
		// Request code 0 and the same explicit intent yield an equal PendingIntent on each call,
		// which is what lets every update replace the previous alarm; FLAG_IMMUTABLE stops the
		// intent from being altered by whoever fires it.
		Intent intent = new Intent().setClassName(quinoaContext.getContext(), NOTIFICATION_CHECKER_CLASS);
		return PendingIntent.getBroadcast(quinoaContext.getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
