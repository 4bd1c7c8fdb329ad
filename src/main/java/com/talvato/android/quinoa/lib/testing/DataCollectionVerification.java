/*
 * Runs the data collection check by sending a made-up visit to the visit service and reporting
 * progress in a local notification. triggerLocationPulling first shows a progress message, then
 * starts the service, which is named by a string, with the visit as a Parcelable extra. Later
 * steps report through showNotification, which replaces the same notification. The static notify
 * helper is shared with SurveyNotificationTesting, which passes its own id.
 */
package com.talvato.android.quinoa.lib.testing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.visit.Visit;

import java.util.UUID;

/**
 * The data collection check: a fake visit pulls the sensors, and each step is shown in a
 * notification.
 */
public class DataCollectionVerification {
	/**
	 * The service is named by a string rather than a class literal, so renaming it breaks this
	 * check only at run time.
	 */
	static final String VISIT_SERVICE_CLASS = "com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService";
	static final int NOTIFICATION_ID = 0x5139;
	private static final String CHANNEL_ID = "quinoa_testing";

	private final QuinoaContext quinoaContext;

	public DataCollectionVerification(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	public void triggerLocationPulling() {
		showNotification("Pulling location...", true);
		long now = System.currentTimeMillis();
		String correlationId = UUID.randomUUID().toString();
		// Position 0, 0 marks a visit with no location. The visit has a departure time and the
		// fake detect type, so getVisitType yields FAKE, which DataCollectionManager always
		// collects. The correlation id doubles as its own parent id.
		quinoaContext.startService(new Intent().setClassName(quinoaContext.getContext(), VISIT_SERVICE_CLASS)
				.putExtra("visit", new Visit(now, 0d, 0d, 0f, null, now, now, now, correlationId, correlationId, Visit.DETECT_TYPE_FAKE)));
	}

	public void showNotification(String message, boolean success) {
		notify(quinoaContext.getContext(), NOTIFICATION_ID, "Data collection", message, success);
	}

	static void notify(Context context, int id, String title, String message, boolean success) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel separate from the survey channel, so test messages have their own user
			// setting.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SDK testing", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The sync icon marks a step that succeeded and the error icon one that failed. The title
		// and message are shown as given.
		builder.setSmallIcon(success ? android.R.drawable.stat_notify_sync : android.R.drawable.stat_notify_error)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
