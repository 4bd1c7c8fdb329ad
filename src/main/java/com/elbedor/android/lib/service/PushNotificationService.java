package com.elbedor.android.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmListenerService;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.util.Random;

/**
 * Gets called if the device gets a push notification from GCM (Google Cloud Messaging).
 * <p/>
 * To request an event sync AND one full hub sync, use:
 * <p/>
 * do_event_sync: true
 * do_hub_sync: true
 * hub_sync_upload_only: false
 * hub_sync_profile_only: false
 * <p/>
 * Several details may or may not be sent:
 * event_sync_caller: optional
 * hub_sync_caller: optional
 * event_sync_random_delay_seconds: optional
 * hub_sync_random_delay_seconds: optional
 * silent: if true, we will not display a local notification
 * <p/>
 * please note: the parameter values have to be of the String type!
 */
public class PushNotificationService extends GcmListenerService {

    private static final String DEFAULT_CALLER
            = "push_notification";
    private static final String EXTRA_DO_HUB_SYNC_BOOLEAN
            = "do_hub_sync";
    private static final String EXTRA_HUB_SYNC_UPLOAD_ONLY_BOOLEAN
            = "hub_sync_upload_only";
    private static final String EXTRA_HUB_SYNC_PROFILE_ONLY_BOOLEAN
            = "hub_sync_profile_only";
    private static final String EXTRA_HUB_SYNC_CALLER_STRING
            = "hub_sync_caller";
    private static final String EXTRA_HUB_SYNC_RANDOM_DELAY_SECONDS
            = "hub_sync_random_delay_seconds";
    private static final String EXTRA_DO_EVENT_SYNC_BOOLEAN
            = "do_event_sync";
    private static final String EXTRA_EVENT_SYNC_CALLER_STRING
            = "event_sync_caller";
    private static final String EXTRA_EVENT_SYNC_RANDOM_DELAY_SECONDS
            = "event_sync_random_delay_seconds";

    public static final String EXTRA_SILENT_BOOLEAN = "silent";

    private AlarmManager alarmManager;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.v("PushNotificationService.onMessageReceived(" + from + ", " + FrameworkHelper.bundle2string(data) + ")");

        try {
            // Check if we have a message to display first.
            if (data != null && !Boolean.parseBoolean(data.getString(EXTRA_SILENT_BOOLEAN))) {
                TrackingManager.LocalyticsHelper.displayPushNotification(data);
            }

            // do we have to sync hub data?
            if (data != null
                    && Boolean.parseBoolean(data.getString(EXTRA_DO_HUB_SYNC_BOOLEAN))) {
                boolean uploadOnly = Boolean.parseBoolean(data.getString(EXTRA_HUB_SYNC_UPLOAD_ONLY_BOOLEAN));
                boolean profileOnly = Boolean.parseBoolean(data.getString(EXTRA_HUB_SYNC_PROFILE_ONLY_BOOLEAN));
                String caller = data.getString(EXTRA_HUB_SYNC_CALLER_STRING, DEFAULT_CALLER);
                long delaySeconds;
                try {
                    // A missing key passes null to parseLong, which throws, so an absent delay is
                    // logged as an exception and the sync is scheduled without delay.
                    delaySeconds = Long.parseLong(data.getString(EXTRA_HUB_SYNC_RANDOM_DELAY_SECONDS));
                } catch (Throwable t) {
                    delaySeconds = 0L;
                    Logger.e("PushNotificationService.onMessageReceived()", t);
                    TrackingManager.CrashlyticsHelper.logException(t);
                }
                PendingIntent intent = DelayedSyncService.getHubSyncIntent(this, caller, uploadOnly, profileOnly);
                schedulePendingIntent(intent, delaySeconds);
            }

            // do we have to sync event data?
            if (data != null
                    && Boolean.parseBoolean(data.getString(EXTRA_DO_EVENT_SYNC_BOOLEAN))) {
                String caller = data.getString(EXTRA_EVENT_SYNC_CALLER_STRING, DEFAULT_CALLER);
                // Set before the try so that a failed parse leaves it at zero without an
                // assignment in the catch.
                long delaySeconds = 0L;
                try {
                    delaySeconds = Long.parseLong(data.getString(EXTRA_EVENT_SYNC_RANDOM_DELAY_SECONDS));
                } catch (Throwable t) {
                    Logger.e("PushNotificationService.onMessageReceived()", t);
                    TrackingManager.CrashlyticsHelper.logException(t);
                }
                PendingIntent intent = DelayedSyncService.getEventSyncIntent(this, caller);
                schedulePendingIntent(intent, delaySeconds);
            }
        } catch (Throwable t) {
            // Any failure that reaches this catch skips the remaining steps; a failure while
            // scheduling the hub sync also skips the event sync.
            Logger.e("PushNotificationService.onMessageReceived()", t);
        }
    }

    /**
     * Schedules the given {@link android.app.PendingIntent}.
     *
     * @param pendingIntent    The intent that should get scheduled.
     * @param maxDelaySeconds The max. delay in seconds.
     */
    private void schedulePendingIntent(@NonNull PendingIntent pendingIntent, long maxDelaySeconds) {
        // get the AlarmManager
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }

        // If no AlarmManager is available, the sync is dropped without any log.
        if (alarmManager != null) {
            // Remove old and schedule new pending intent.
            alarmManager.cancel(pendingIntent);
            // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the
            // device, so the sync runs at the first wake after the random offset. A delay of 30
            // seconds becomes a bound of 30000 ms.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + nextPositiveLong(maxDelaySeconds * 1000),
                    pendingIntent);
        }
    }

    /**
     * @param maxValue The maximum positive value.
     * @return A non-negative random number smaller than the given value, or 0 if the value is not positive.
     */
    private long nextPositiveLong(long maxValue) {
        // A zero or negative bound schedules the alarm for now.
        if (maxValue <= 0)
            return 0;

        Random random = new Random();
        long nextRandom = random.nextLong();
        // The remainder keeps the offset below maxValue; with maxValue 30000 the offset falls
        // between 0 and 29999 ms.
        return Math.abs(nextRandom) % maxValue;
    }
}
