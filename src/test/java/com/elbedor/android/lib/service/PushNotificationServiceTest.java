/*
 * Tests the push path from end to end. A simulated GCM receive broadcast passes through the
 * manifest receiver, which starts PushNotificationService; the test then runs that service by
 * hand. The service shows messages that are not silent and turns the sync flags in the data into
 * alarms. The scheduled event sync is then run through DelayedSyncService to show that a tagged
 * event reaches the hub server, and a registration broadcast is checked to reach PushReceiver. The
 * server starts once per class, and each test resets the server's records and PushReceiver's list.
 */
package com.elbedor.android.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.elbedor.android.lib.common.tracking.AdjustRecorder;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.hubserver.HubServer;
import com.localytics.android.PushReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // The property is set once for the whole class and is never cleared in this class.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @Before
    public void setUp() {
        // Clears the users and requests the server has recorded, so counts and events from an
        // earlier test cannot leak into the assertions.
        HubServer.reset();
        PushReceiver.received.clear();
    }

    /** A GCM broadcast as the device delivers it; the service GcmReceiver hands it to is started. */
    private void push(String... data) {
        // The varargs are alternating key and value pairs, so they must have an even length. For
        // example, ("message", "Quiet", "silent", "true") adds two extras.
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("from", "42");
        for (int i = 0; i < data.length; i += 2) {
            broadcast.putExtra(data[i], data[i + 1]);
        }
        app.sendBroadcast(broadcast);
        // Running the main looper delivers the broadcast, so the receiver's call to start a
        // service is queued before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // resolveService maps the started intent to its manifest entry, which must be
        // PushNotificationService.
        assertEquals(PushNotificationService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
        Robolectric.buildService(PushNotificationService.class, service).create().startCommand(0, 1);
        // An empty queue afterwards proves that each push starts exactly one service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pushShowsItsMessageSchedulesSyncsAndRegistrationsGoToLocalytics() {
        // Tagging an event before the push gives the event sync something to upload later.
        TrackingManager.getInstance().tagEvent("GYG_app_ad_shown", "screen", "top_places_screen");
        push("message", "New stories", "do_hub_sync", "true", "hub_sync_caller", "campaign", "hub_sync_random_delay_seconds", "30", "do_event_sync", "true");
        // A silent push must add no notification, so only the first push is shown.
        push("message", "Quiet", "silent", "true");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New stories", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two alarms are expected, one for do_hub_sync and one for do_event_sync, and they are
        // told apart by their intent action.
        assertEquals(2, alarms.size());
        Map<String, Intent> syncs = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent sync = shadowOf(alarm.operation).getSavedIntent();
            syncs.put(sync.getAction(), sync);
            // With hub_sync_random_delay_seconds set to 30, no alarm may fire more than 30000 ms
            // after the current elapsed time.
            assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime() + 30000);
        }
        // The hub sync carries the caller given in hub_sync_caller, and the event sync is labelled
        // as coming from the push itself.
        assertEquals("campaign", syncs.get("hub_sync").getStringExtra("caller"));
        Intent eventSync = syncs.get("event_sync");
        assertEquals("push_notification", eventSync.getStringExtra("caller"));

        Robolectric.buildService(DelayedSyncService.class, eventSync).create().startCommand(0, 1);
        // The upload runs in the background, so the test polls until the server knows the user and
        // has at least one event, then checks that the first event is the one tagged above.
        AdjustRecorder.until(() -> HubServer.user(ElbedorHub.getInstance().getAccessToken()) != null
                && !HubServer.user(ElbedorHub.getInstance().getAccessToken()).events.isEmpty());
        assertEquals("GYG_app_ad_shown", HubServer.user(ElbedorHub.getInstance().getAccessToken()).events.get(0).get("eventName").getAsString());

        // A registration broadcast must reach the Localytics PushReceiver, which records each
        // intent it receives.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName()).putExtra("registration_id", "r1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PushReceiver.received.size());
        assertEquals("r1", PushReceiver.received.get(0).getStringExtra("registration_id"));
    }
}
