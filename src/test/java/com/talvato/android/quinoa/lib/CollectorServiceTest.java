/*
 * Checks when the collector service agrees to start and what it sets going: other services, an
 * alarm, the visit detector and a delayed config download. start() runs one start command and
 * drains the service's own looper. logged() searches the captured log, and startedService() finds
 * a started service by its class. The tests vary two conditions: a user id in the settings and the
 * fine location permission.
 */
package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CollectorServiceTest {
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		Tracer.setEnabled(true);
	}

	private void start(Intent intent) {
		CollectorService service = Robolectric.buildService(CollectorService.class, intent).create().startCommand(0, 1).get();
		// The service handles its intents on its own looper, so nothing happens until that looper
		// is idled.
		shadowOf(service.getServiceLooper()).idle();
	}

	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// A substring match over every log line captured so far, of any tag.
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	private Intent startedService(Class<?> service) {
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			// Returns the first started service of that class, or null when none was started.
			if (service.getName().equals(intent.getComponent().getClassName())) return intent;
		}
		return null;
	}

	@Test
	public void allowedStartSchedulesJobsAndStartsCollection() {
		// An allowed start needs both a user id and the permission.
		new QuinoaContext(app).getSettings().edit().putString("user_id", "u1").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		start(new Intent().putExtra(CollectorService.EXTRA_FORCE_RESTART, true));

		// The config task is posted to the main looper from the service's thread, so it may already
		// have run while startCommand idled that looper: find each service by class, not by order.
		Intent continuous = startedService(ContinuousEventsService.class);
		assertEquals(ContinuousEventsService.ACTION_FORCE_RESTART, continuous.getAction());
		assertTrue(VisitDetectorBuilder.build(new QuinoaContext(app)).isStarted());
		// The next scheduled alarm fires the notification checker.
		Intent checker = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PeriodicServiceScheduler.NOTIFICATION_CHECKER_CLASS, checker.getComponent().getClassName());
		// Never downloaded: the config task's service runs as soon as the main looper does.
		ShadowLooper.idleMainLooper();
		assertNotNull(startedService(ConfigDownloadService.class));
		assertTrue(logged("Enabling collector service for Quinoa SDK for user u1"));
	}

	@Test
	public void refusedStartSchedulesNothingAndLogsTheReason() {
		// Without a user id the start is refused before the permission is checked.
		start(new Intent());
		assertTrue(logged("No Email"));

		new QuinoaContext(app).getSettings().edit().putString("user_id", "u1").commit();
		start(new Intent());
		// With a user id but no permission, the refusal names the permission, and a plain start
		// sends no broadcast.
		assertTrue(logged("Permission with code 6 is not granted"));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// A forced restart without the permission tells PermissionRevokedReceiver, which stops collecting.
		start(new Intent().putExtra(CollectorService.EXTRA_FORCE_RESTART, true));
		assertEquals(PermissionRevokedReceiver.class.getName(),
				shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
		ShadowLooper.idleMainLooper();
		// Running the main looper lets the receiver ask the continuous service to stop.
		assertEquals(ContinuousEventsService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());

		// Nothing else was started, no alarm was set and the visit detector stays off.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(VisitDetectorBuilder.build(new QuinoaContext(app)).isStarted());
	}

	@Test
	public void eachPassStopsOnlyItsOwnStartRequest() {
		// Two start requests with ids 1 and 2, the second one forced; after both passes the last
		// stopSelf carries id 2.
		CollectorService service = Robolectric.buildService(CollectorService.class, new Intent()).create().startCommand(0, 1)
				.withIntent(new Intent().putExtra(CollectorService.EXTRA_FORCE_RESTART, true)).startCommand(0, 2).get();
		shadowOf(service.getServiceLooper()).idle();
		assertTrue(logged("Received FORCE_RESTART"));
		assertEquals(2, shadowOf(service).getStopSelfId());
	}

	@Test
	public void configTaskWaitsADayAfterADownload() {
		QuinoaContext quinoaContext = new QuinoaContext(app);
		quinoaContext.getSettings().edit().putString("user_id", "u1").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A config download recorded just now means the next one is due about a day later.
		new ScheduledServiceManager(quinoaContext, new com.talvato.android.quinoa.lib.helpers.TimeHelper())
				.saveLastExecutionTime(ConfigDownloadService.TAG);

		start(new Intent());
		// The service launched by the start itself is taken off the queue, so only later starts
		// are checked.
		shadowOf(app).getNextStartedService();
		// After 23 hours nothing has started; after 25 hours in all, the config download has.
		ShadowLooper.idleMainLooper(23, TimeUnit.HOURS);
		assertNull(shadowOf(app).getNextStartedService());
		ShadowLooper.idleMainLooper(2, TimeUnit.HOURS);
		assertEquals(ConfigDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
