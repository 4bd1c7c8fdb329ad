/*
 * Handles the broadcast fired when a notification is dismissed: it announces the cancellation to
 * other listeners, records a cancel event for upload, and then stops any periodic refreshing of
 * the notification. A fresh QuinoaContext and refresher controller are built for each broadcast
 * through package-private factories that tests can replace.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

public class CancelNotificationReceiver extends BaseNotificationReceiver {

    private static final Tracer TRACER = new Tracer(CancelNotificationReceiver.class.getSimpleName());

    public CancelNotificationReceiver() {
        super(CancelNotificationReceiver.class.getSimpleName());
    }

    @Override
    public void receiveAsync(Context context, @NonNull Intent intent) {
        TRACER.trace("Notification cancelled");
        notifyClients(context, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CANCELED");
        QuinoaContext quinoaContext = getQuinoaContext(context);
        // The extra key matches NotificationEventUploaderService.EXTRA_NOTIFICATION_ID; if the
        // extra is absent the id is null and is still saved and passed on to the upload task.
        String notificationId = intent.getStringExtra("extra_notification_id");
        // 3: notification cancelled
        saveAndLogEventAction(quinoaContext, notificationId, 3);
        NotificationRefresherController notificationRefresherController = getNotificationRefresherController(quinoaContext);
        notificationRefresherController.stopRefreshing();
    }

    @VisibleForTesting
    QuinoaContext getQuinoaContext(Context context) {
        return new QuinoaContext(context);
    }

    @VisibleForTesting
    NotificationRefresherController getNotificationRefresherController(QuinoaContext quinoaContext) {
        // Each call reads configuration through a new ConfigLoader and file reader instead of
        // reusing one.
        ConfigLoader configLoader = new ConfigLoader(quinoaContext, new ConfigFileReader());
        TimeHelper timeHelper = new TimeHelper();
        return new NotificationRefresherController(quinoaContext, configLoader, timeHelper);
    }
}
