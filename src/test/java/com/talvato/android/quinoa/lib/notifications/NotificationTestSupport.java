/*
 * Shared helpers for the notification tests. They write a config file, deliver a PendingIntent and
 * wait for its receiver, and query alarms, broadcasts and stored events through Robolectric
 * shadows. deliver is needed for receivers that work asynchronously, because sending alone returns
 * before their background work finishes.
 */
package com.talvato.android.quinoa.lib.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class NotificationTestSupport {
    /**
     * A valid survey notification with id n1, a url, a title and text; tests swap in other JSON to
     * cover invalid notifications.
     */
    static final String NOTIFICATION = "{\"id\":\"n1\",\"url\":\"https://survey.test/s1\",\"title\":\"Survey\",\"text\":\"Tell us\"}";

    /** Stores a config with the given NOTIFICATION section and survey notification (JSON or null). */
    static void writeConfig(Context context, String section, String notification) throws IOException {
        FileWriter out = new FileWriter(ConfigDownloadService.getConfigFilePath(new QuinoaContext(context)));
        // section and notification are pasted into the JSON as they are, so they must be valid
        // JSON text; a Java null becomes the literal null.
        out.write("{\"generalConfig\":{\"NOTIFICATION\":" + section + "},\"notification\":" + notification + "}");
        out.close();
    }

    /** Sends the PendingIntent and waits until the async receiver of that class has finished. */
    static void deliver(Application app, PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // The first idle dispatches the broadcast, so the receiver starts and holds a pending
        // result.
        ShadowLooper.idleMainLooper();
        // getComponent is read without a null check, so only explicit intents can be delivered
        // here.
        String receiverClass = shadowOf(pendingIntent).getSavedIntent().getComponent().getClassName();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            // Only receivers of the saved intent's class are waited on; all others are left alone.
            if (receiver.getClass().getName().equals(receiverClass)) {
                // Waits on the receiver's async result future; if it does not finish within 5
                // seconds, a TimeoutException fails the test.
                shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(5, TimeUnit.SECONDS);
            }
        }
        // The second idle runs anything the finished receiver posted back to the main thread.
        ShadowLooper.idleMainLooper();
    }

    static PendingIntent broadcast(Context context, Intent intent) {
        // Every call uses request code 0, so two calls with filter-equal intents refer to the same
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** The pending alarms whose intents have the given action (null: no action). */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context, String action) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            String alarmAction = shadowOf(alarm.operation).getSavedIntent().getAction();
            // Null-safe matching: a null action selects only alarms whose intent has no action.
            if (action == null ? alarmAction == null : action.equals(alarmAction)) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    static boolean broadcastSent(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // action is the receiver of equals, so it must not be null; broadcasts without an
            // action never match.
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    static java.util.Set<String> storedEvents(Context context) {
        // Each stored notification event is one key in this preferences file, so the key set is
        // the list of events.
        return context.getSharedPreferences("quinoa_notification_events", Context.MODE_PRIVATE).getAll().keySet();
    }
}
