/*
 * Robolectric tests for the two ways the launcher sets off location tracking: a running tracking
 * service that turns each fix into a location usage event but records at most one per half hour,
 * and a repeating alarm that takes a single sample and then stops. Fixes, the shared event log and
 * the polling helper come from GeofenceServiceTest as statics, so both test classes read and write
 * the same event list. setUp clears that location state and the launcher's once-per-process flag,
 * and it points the hub client at a local HubServer. tearDown removes that server property again.
 */
package com.elbedor.android.lib.service;

import static com.elbedor.android.lib.service.GeofenceServiceTest.events;
import static com.elbedor.android.lib.service.GeofenceServiceTest.fix;
import static com.elbedor.android.lib.service.GeofenceServiceTest.give;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.ui.activities.AppLaunchActivity;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gives direct access to the stored timestamps, so a test can move the half-hour throttle back
     * in time instead of waiting.
     */
    private final PreferenceHelper prefs = PreferenceHelper.getInstance(app);

    @Before
    public void setUp() {
        GeofenceServiceTest.resetLocation();
        // Without this reset the launcher would see its setup as already done from an earlier test
        // and would not start tracking again.
        ReflectionHelpers.setStaticField(LaunchActivity.class, "setupDone", false);
        // HubServer.start() returns the address the hub client reads from this system property,
        // and tearDown clears it after each test.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        // Fine location is granted so the tracking code runs with the permission present rather
        // than taking a no-permission path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    /**
     * Robolectric only queues started-service intents and never runs them. This resolves the
     * intent's component class, builds that service with the same intent, and runs onCreate and
     * then onStartCommand with flags 0 and startId 1. A component that names no class on the
     * classpath makes it throw ClassNotFoundException.
     */
    private static ServiceController<? extends Service> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Starts the app from its launcher; its tracking fence ends with the given event, then events start afresh. */
    private static void launch(String trackingFenceEvent) throws InterruptedException {
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        // Blocks until the launch has logged the expected event. Clearing the log afterwards means
        // later assertions count only events from the test's own steps.
        GeofenceServiceTest.waitFor(() -> events.toString().contains(trackingFenceEvent));
        events.clear();
    }

    @Test
    public void launcherStartsTrackingThatRecordsALocationAtMostEveryHalfHour() throws Exception {
        // A fix is in place before launch so the launch can log a tracked point rather than a
        // missing location.
        give(fix(48.2082, 16.3738));
        launch("Location_tracking_tracked_point");
        // The launcher only queues the tracking service, so it is started here for the following
        // fixes to reach a live listener.
        ServiceController<? extends Service> tracking = start(shadowOf(app).getNextStartedService());
        give(fix(48.2090, 16.3740));
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("HUB_USER_USAGE_EVENT_LOCATION") && events.get(0).contains("lat=48.209"));
        // A second fix straight after the first falls inside the half hour, so the count stays at
        // 1.
        give(fix(48.2100, 16.3750));
        assertEquals(1, events.size());
        // Moving the stored last-event time 31 minutes back puts it past the 30-minute limit, and
        // the next fix is recorded as event 2.
        prefs.setLastUserUsageEventLocationTime(System.currentTimeMillis() - 31 * 60000);
        give(fix(48.2110, 16.3760));
        assertEquals(2, events.size());

        // With tracking switched off in the default preferences, a fresh start command makes the
        // service stop itself.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("user_tracking_enabled", false).apply();
        assertTrue(shadowOf(start(new Intent(app, LocationManagerService.class)).get()).isStoppedBySelf());
        tracking.destroy();
        // Clearing the throttle time to 0 rules out the half-hour limit as the reason no event
        // follows, so a missing third event shows that nothing is listening any more.
        prefs.setLastUserUsageEventLocationTime(0);
        give(fix(48.2120, 16.3770));
        assertEquals(2, events.size());
    }

    @Test
    public void locationAlarmTakesOneSampleAndStops() throws Exception {
        launch("Location_missing");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last scheduled alarm whose pending intent is aimed at LocationAlarmService,
        // because the launch schedules other alarms as well.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (LocationAlarmService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = a;
            }
        }
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        give(fix(48.2082, 16.3738));
        // Firing the alarm sends its pending intent. The queue may still hold services started by
        // the launch, so the loop below discards entries until it reaches the sampler's.
        shadowOf(am).fireAlarm(alarm);
        Intent sample = shadowOf(app).getNextStartedService();
        while (!LocationAlarmService.class.getName().equals(sample.getComponent().getClassName())) {
            sample = shadowOf(app).getNextStartedService();
        }
        Service first = start(sample).get();
        // The sampler takes one fix, logs it and stops itself. The stored tracked-time shows that
        // it also wrote its timestamp.
        GeofenceServiceTest.waitFor(() -> shadowOf(first).isStoppedBySelf());
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("lat=48.2082"));
        assertTrue(prefs.getTimeWhenLastLocationEventWasTracked() > 0);

        give(fix(48.3, 16.4));
        // The same alarm intent, run again at once with a new fix, stops without logging because
        // the last tracked time is too recent.
        Service tooEarly = start(sample).get();
        GeofenceServiceTest.waitFor(() -> shadowOf(tooEarly).isStoppedBySelf());
        assertEquals(1, events.size());
    }
}
