/*
 * Exercises NotificationCheckerReceiver's choice to show, hold back or refresh the survey
 * notification. Each step rewrites the config through writeConfig, delivers the checker or refresh
 * PendingIntent, and inspects notifications, stored events and alarms. Quiet hours are built
 * around the current hour, so the tests pass at any time of day. A shown survey schedules refresh
 * alarms until maxRefreshCount is used up. A check that falls in quiet hours, or finds the survey
 * invalid or disabled, shows nothing.
 */
package com.talvato.android.quinoa.lib.notifications;

import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.NOTIFICATION;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.alarms;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.broadcast;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.broadcastSent;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.deliver;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.storedEvents;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCheckerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    private PendingIntent checker() {
        // A checker PendingIntent carries no action, so its alarms are found with alarms(app,
        // null).
        return broadcast(app, new Intent(app, NotificationCheckerReceiver.class));
    }

    @Test
    public void surveyIsShownOutsideQuietHoursAndRefreshed() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Quiet hours running from the current hour to the next always contain now; at 23:xx the
        // modulo makes the window run from 23 to 0.
        writeConfig(app, "{\"restrictedStartTimeHour\":" + hour + ",\"restrictedEndTimeHour\":" + (hour + 1) % 24 + "}", NOTIFICATION);
        deliver(app, checker());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertTrue(storedEvents(app).isEmpty());
        // The checker alarm moves to the end of the quiet hours.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms(app, null).get(0).triggerAtTime);
        // The new trigger falls in the end hour of the quiet window, e.g. hour 14 for a 13 to 14
        // window.
        assertEquals((hour + 1) % 24, next.get(Calendar.HOUR_OF_DAY));

        // Shifting the window one hour ahead puts now outside it, so this check shows the survey.
        writeConfig(app, "{\"restrictedStartTimeHour\":" + (hour + 1) % 24 + ",\"restrictedEndTimeHour\":" + (hour + 2) % 24
                + ",\"alertType\":\"default_sound\",\"refreshIntervalMinutes\":30,\"maxRefreshCount\":2}", NOTIFICATION);
        deliver(app, checker());
        Notification shown = shadowOf(notificationManager).getNotification(NotificationSender.NOTIFICATION_ID);
        assertEquals("Survey", shadowOf(shown).getContentTitle());
        // alertType default_sound maps to Notification.DEFAULT_SOUND in the defaults field.
        assertEquals(Notification.DEFAULT_SOUND, shown.defaults);
        assertTrue(broadcastSent(app, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_SENT"));
        // The stored event key holds the notification id n1 and action 1 for a showing.
        assertTrue(storedEvents(app).iterator().next().startsWith("NotificationEvent_n1_1_"));
        List<ShadowAlarmManager.ScheduledAlarm> refresh = alarms(app, NotificationCheckerReceiver.ACTION_REFRESH);
        // Checking against 29 rather than 30 minutes leaves room for the time that passes between
        // scheduling and this check.
        assertTrue(refresh.get(0).triggerAtTime >= System.currentTimeMillis() + 29 * 60000L);

        // Two refreshes send it again, then refreshing stops.
        notificationManager.cancelAll();
        deliver(app, refresh.get(0).operation);
        assertNotNull(shadowOf(notificationManager).getNotification(NotificationSender.NOTIFICATION_ID));
        // Each refresh stores another shown event, one per showing.
        assertEquals(2, storedEvents(app).size());
        deliver(app, alarms(app, NotificationCheckerReceiver.ACTION_REFRESH).get(0).operation);
        // With maxRefreshCount 2, the second refresh schedules no further refresh alarm.
        assertTrue(alarms(app, NotificationCheckerReceiver.ACTION_REFRESH).isEmpty());
        assertEquals(3, storedEvents(app).size());
    }

    @Test
    public void surveyIsHeldBackWhenInvalidDisabledOrInQuietHours() throws Exception {
        // Built once and reused; the explicit class plus ACTION_REFRESH reaches the receiver's
        // refresh path.
        PendingIntent refresh = broadcast(app, new Intent(NotificationCheckerReceiver.ACTION_REFRESH).setClass(app, NotificationCheckerReceiver.class));
        // This notification has no url, so the checker must not show it.
        writeConfig(app, "{}", "{\"id\":\"n1\",\"title\":\"Survey\",\"text\":\"No URL\"}");
        deliver(app, checker());
        writeConfig(app, "{}", NOTIFICATION);
        // With survey_notifications off, neither the checker nor a refresh may post anything.
        new QuinoaContext(app).getSettings().edit().putBoolean("survey_notifications", false).commit();
        deliver(app, checker());
        deliver(app, refresh);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        // The checker still records its run under TAG in quinoa_executions even when it shows
        // nothing.
        assertTrue(app.getSharedPreferences("quinoa_executions", 0).contains(NotificationCheckerReceiver.TAG));

        // A refresh due in the quiet hours waits for their end.
        new QuinoaContext(app).getSettings().edit().putBoolean("survey_notifications", true).commit();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        writeConfig(app, "{\"restrictedStartTimeHour\":" + hour + ",\"restrictedEndTimeHour\":" + (hour + 1) % 24 + "}", NOTIFICATION);
        // A refresh inside quiet hours neither shows the survey nor stores an event.
        deliver(app, refresh);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertTrue(storedEvents(app).isEmpty());
        Calendar next = Calendar.getInstance();
        // Here it is the refresh alarm, not the checker alarm, that moves to the end of the quiet
        // hours.
        next.setTimeInMillis(alarms(app, NotificationCheckerReceiver.ACTION_REFRESH).get(0).triggerAtTime);
        assertEquals((hour + 1) % 24, next.get(Calendar.HOUR_OF_DAY));
    }
}
