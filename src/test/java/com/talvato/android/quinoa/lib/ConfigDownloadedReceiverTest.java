/*
 * Drives ConfigDownloadedReceiver directly with hand-built intents and checks, through Robolectric
 * shadows, what it starts, schedules and posts. Malformed or feature-less intents must have no
 * effect. A successful DATA_COLLECTION result starts the visit puller. A SURVEY result without the
 * success extra posts a failure notification and schedules no alarm.
 */
package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.talvato.android.quinoa.lib.testing.TestingFeatureType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadedReceiverTest {

	@Test
	public void testingFlowsActOnSuccessAndFailure() {
		Application app = RuntimeEnvironment.getApplication();
		ConfigDownloadedReceiver receiver = new ConfigDownloadedReceiver();
		// Without a testing feature the result is only traced.
		receiver.onReceive(app, new Intent().putExtra(ConfigDownloadedReceiver.EXTRA_SUCCESS, true));
		// Neither a foreign extra nor a missing feature escapes the receiver.
		receiver.onReceive(app, new Intent().putExtra("extra_testing_feature", "SURVEY"));
		receiver.onReceive(app, new Intent().putExtra("extra_testing_feature", (java.io.Serializable) null));
		// None of the three broadcasts above may start a service or schedule an alarm.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

		// Success plus DATA_COLLECTION is the one case here that starts a service, checked by
		// class name.
		receiver.onReceive(app, new Intent().putExtra(ConfigDownloadedReceiver.EXTRA_SUCCESS, true)
				.putExtra("extra_testing_feature", TestingFeatureType.DATA_COLLECTION));
		assertEquals("com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No EXTRA_SUCCESS extra is put here, so this broadcast counts as a failed download.
		receiver.onReceive(app, new Intent().putExtra("extra_testing_feature", TestingFeatureType.SURVEY));

		List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Two notifications, in posting order: the data-collection start message, then the SURVEY
		// failure.
		assertEquals(2, notifications.size());
		assertEquals("Pulling location...", shadowOf(notifications.get(0)).getContentText());
		assertEquals("Failed to download config", shadowOf(notifications.get(1)).getContentText());
		// The SURVEY failure schedules no notification-checker alarm, unlike the SURVEY success in
		// the download service test.
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}
}
