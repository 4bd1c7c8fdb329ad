/*
 * Runs NotificationEventUploaderService on the tasks queued by the click and cancel receivers. The
 * local server accepts click events and rejects cancel events. Each task is taken from the
 * started-service intents and run through onRunTask with its own tag and extras. The test then
 * checks each result code, the exact query sent, and which stored events remain. An accepted
 * upload deletes its event, while a rejected or unreachable upload leaves it in storage.
 */
package com.talvato.android.quinoa.lib.notifications;

import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.broadcast;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.deliver;
import static com.talvato.android.quinoa.lib.notifications.NotificationTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvato.android.quinoa.lib.QuinoaContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationEventUploaderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server thread and read only after server.stop.
     */
    private final List<String> queries = new ArrayList<>();

    private int upload(Intent task) {
        NotificationEventUploaderService service =
                Robolectric.buildService(NotificationEventUploaderService.class, task).create().get();
        // The receivers' started intents hold the task tag under "tag" and the task extras under
        // "extras", and both are copied into TaskParams.
        return service.onRunTask(new TaskParams(task.getStringExtra("tag"), task.getBundleExtra("extras")));
    }

    @Test
    public void eachStoredEventIsSentAndDeletedWhenAccepted() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server refuses cancel events.
        server.createContext("/quinoa/notification_events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                queries.add(query);
                // Status 500 for act=3 (cancel); a length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(query.contains("act=3") ? 500 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        // The server_url path ends in /quinoa, so uploads go to that path plus
        // /notification_events.
        new QuinoaContext(app).getSettings().edit().putString("user_id", "u1")
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/quinoa").commit();
        Intent action = new Intent().putExtra("extra_survey_url", "https://survey.test/s1").putExtra("extra_notification_id", "n1");
        // Both receivers get the same survey URL and notification id; only the receiver class
        // differs.
        deliver(app, broadcast(app, new Intent(action).setClass(app, ClickNotificationReceiver.class)));
        deliver(app, broadcast(app, new Intent(action).setClass(app, CancelNotificationReceiver.class)));
        // Services come back in start order, so the first is the click task and the second the
        // cancel task.
        Intent clicked = shadowOf(app).getNextStartedService();
        Intent cancelled = shadowOf(app).getNextStartedService();

        List<Integer> results = Arrays.asList(upload(clicked), upload(cancelled));
        server.stop(0);
        // The click upload gets 200 and succeeds; the cancel upload gets 500 and returns
        // RESULT_FAILURE.
        assertEquals(Arrays.asList(GcmNetworkManager.RESULT_SUCCESS, GcmNetworkManager.RESULT_FAILURE), results);
        Bundle event = clicked.getBundleExtra("extras");
        // The query order is fixed: p, ts from the task extras, act, nid, user_id and app_id.
        assertEquals("p=2&ts=" + event.getLong(NotificationEventUploaderService.EXTRA_EVENT_TIMESTAMP)
                + "&act=2&nid=n1&user_id=u1&app_id=" + app.getPackageName(), queries.get(0));
        // Two queries means each task sends only its own event.
        assertEquals(2, queries.size());
        assertEquals(1, storedEvents(app).size());
        // The remaining key is the cancel event, action 3, kept because the server rejected it.
        assertTrue(storedEvents(app).iterator().next().startsWith("NotificationEvent_n1_3_"));

        // With the server gone the upload fails and the event stays.
        assertEquals(GcmNetworkManager.RESULT_FAILURE, upload(cancelled));
        assertEquals(1, storedEvents(app).size());
    }
}
