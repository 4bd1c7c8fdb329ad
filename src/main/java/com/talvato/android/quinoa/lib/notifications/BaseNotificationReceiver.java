/*
 * Shared base for the notification broadcast receivers: it rebroadcasts a named action to other
 * listeners and records each user-facing notification event. An event is first saved through
 * QuinoaNotificationEventsManager, then handed to GcmNetworkManager as a one-off
 * NotificationEventUploaderService task whose extras carry the id, action and timestamp, so the
 * upload can rebuild the same event later and remove the saved copy. The protected factory methods
 * are the points where subclasses and tests swap in other collaborators.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.talvato.android.quinoa.lib.BaseAsyncReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

public abstract class BaseNotificationReceiver extends BaseAsyncReceiver {

    public BaseNotificationReceiver(String tag) {
        super(tag);
    }

    /**
     * Sends an Intent whose action is the given string, so any receiver registered for that action
     * hears about the notification change.
     */
    protected void notifyClients(Context context, String intent) {
        context.sendBroadcast(new Intent(intent));
    }

    /**
     * Saving before scheduling keeps a local record even if the upload task never runs; the
     * uploader deletes that record only after a successful request.
     */
    protected void saveAndLogEventAction(QuinoaContext quinoaContext, String notificationId, int actionId) {
        QuinoaNotificationEventsManager notificationEventsManager = getQuinoaNotificationEventsManager(quinoaContext);
        TimeHelper timeHelper = getTimeHelper();
        QuinoaNotificationEvent notificationEvent =
                new QuinoaNotificationEvent(notificationId, actionId, timeHelper.getCurrentTimeInMills());
        notificationEventsManager.saveNotificationEvent(notificationEvent);
        Bundle extras = new Bundle();
        extras.putString(NotificationEventUploaderService.EXTRA_NOTIFICATION_ID, notificationEvent.getNotificationId());
        extras.putInt(NotificationEventUploaderService.EXTRA_EVENT_ACTION_ID, notificationEvent.getActionId());
        extras.putLong(NotificationEventUploaderService.EXTRA_EVENT_TIMESTAMP, notificationEvent.getEventTimestamp());
        OneoffTask task = GcmNetworkManagerHelper
                .buildOneoffTask(NotificationEventUploaderService.class, notificationEvent.getTag(), extras);
        GcmNetworkManager gcmNetworkManager = getGcmNetworkManager(quinoaContext);
        gcmNetworkManager.schedule(task);
    }

    @VisibleForTesting
    protected QuinoaNotificationEventsManager getQuinoaNotificationEventsManager(QuinoaContext quinoaContext) {
        return new QuinoaNotificationEventsManager(quinoaContext);
    }

    @VisibleForTesting
    protected TimeHelper getTimeHelper() {
        return new TimeHelper();
    }

    @VisibleForTesting
    protected GcmNetworkManager getGcmNetworkManager(QuinoaContext quinoaContext) {
        return quinoaContext.getGcmNetworkManager();
    }
}
