/*
 * Checks what happens when a shown survey notification is tapped or dismissed. showSurvey fires
 * the notification checker, which posts the survey and one refresh alarm. The test then sends the
 * notification's content or delete PendingIntent and checks the opened page, the broadcast action,
 * the removal of the refresh alarm, and the event uploads queued for each step. State carries over
 * between the two halves, so the second showSurvey runs after the first tap.
 */
package com.talvato.android.quinoa.lib.notifications;

import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.NOTIFICATION;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.alarms;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.broadcast;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.broadcastSent;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.deliver;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification showSurvey() throws Exception {
        deliver(app, broadcast(app, new Intent(app, NotificationCheckerReceiver.class)));
        // Exactly one refresh alarm must exist after showing, so the later isEmpty checks prove
        // that the tap or the dismissal removed it.
        assertEquals(1, alarms(app, NotificationCheckerReceiver.ACTION_REFRESH).size());
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationSender.NOTIFICATION_ID);
    }

    @Test
    public void tapAndDismissRecordTheirActionAndStopRefreshing() throws Exception {
        // The user id is appended to the survey URL as user_id.
        new QuinoaContext(app).getSettings().edit().putString("user_id", "u1").commit();
        // A refresh interval and count are set so that a refresh alarm is scheduled at all.
        writeConfig(app, "{\"refreshIntervalMinutes\":30,\"maxRefreshCount\":2}", NOTIFICATION);

        deliver(app, showSurvey().contentIntent);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened URL is the notification's url with user_id, app_id (the package name) and p=2
        // appended.
        assertEquals("https://survey.test/s1?user_id=u1&app_id=" + app.getPackageName() + "&p=2", opened.getDataString());
        assertTrue(broadcastSent(app, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CLICKED"));
        assertTrue(alarms(app, NotificationCheckerReceiver.ACTION_REFRESH).isEmpty());

        deliver(app, showSurvey().deleteIntent);
        assertTrue(broadcastSent(app, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CANCELED"));
        assertTrue(alarms(app, NotificationCheckerReceiver.ACTION_REFRESH).isEmpty());

        // Each action is stored and its upload queued: shown, clicked, shown, cancelled.
        List<Integer> queued = new ArrayList<>();
        // Drains every started service in order; each must be an uploader task whose bundle
        // "extras" holds the action id.
        for (Intent task; (task = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(NotificationEventUploaderService.class.getName(), task.getComponent().getClassName());
            queued.add(task.getBundleExtra("extras").getInt(NotificationEventUploaderService.EXTRA_EVENT_ACTION_ID));
        }
        // Action ids: 1 for each showing, 2 for the tap, 3 for the dismissal.
        assertEquals(Arrays.asList(1, 2, 1, 3), queued);
        // Four stored events means each action is kept under its own key and none is overwritten.
        assertEquals(4, NotificationTestSupport.storedEvents(app).size());
    }
}
