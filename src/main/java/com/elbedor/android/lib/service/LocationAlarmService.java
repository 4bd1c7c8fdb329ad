package com.elbedor.android.lib.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.TrackingHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.ui.activities.AppLaunchActivity;

/**
 * Short-lived service that records at most one background location event per start, then stops
 * itself.
 */
public class LocationAlarmService extends Service {

    private static final long TWO_MINUTES = 1000L * 60 * 2;

    private boolean isRunning = false;

    /**
     * Runs on the worker thread. An event is tracked only if over half an hour has passed since
     * the last tracked event and the fix is over two minutes newer than the last tracked fix.
     */
    private Runnable getLastLocationTask = new Runnable() {
        public void run() {

            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(LocationAlarmService.this);
            TrackingManager trackingManager = TrackingManager.getInstance();

            if (preferenceHelper == null || trackingManager == null || !preferenceHelper.isUserTrackingEnabled()) {
                if (!"release".equals("release")) {
                    sendDebugLocalNotification(LocationAlarmService.this, "Background Tracking", "Didn't fire event (failed setup or disabled tracking)");
                }
            } else {

                long nowMillis = System.currentTimeMillis();

                // This uses a wall-clock gap: an event tracked 20 minutes ago counts as too early,
                // while one tracked 31 minutes ago passes.
                if (nowMillis - preferenceHelper.getTimeWhenLastLocationEventWasTracked() > AlarmManager.INTERVAL_HALF_HOUR) {

                    LocationEngine locationEngine = LocationEngine.getInstance(LocationAlarmService.this);
                    if (locationEngine != null) {
                        Location lastLocation = locationEngine.refreshLastLocation(true);
                        if (lastLocation != null) {
                            long locationTimeMillis = lastLocation.getTime();
                            // This compares fix times, not wall clock: a fix taken 90 seconds
                            // after the last tracked fix is skipped.
                            if (locationTimeMillis > preferenceHelper.getTimeOfLastLocationEvent() + TWO_MINUTES) {
                                Logger.i("LocationAlarmService.getLastLocationTask.run", "Storing event: location = " + lastLocation);
                                TrackingHelper.trackLocation(lastLocation);
                                // Both times are stored because the next run needs them for the
                                // two checks above.
                                preferenceHelper.setLocationEventTracked(nowMillis, locationTimeMillis);
                                if (!"release".equals("release")) {
                                    sendDebugLocalNotification(LocationAlarmService.this, "Background Tracking", "Fired event");
                                }
                            } else {
                                if (!"release".equals("release")) {
                                    sendDebugLocalNotification(LocationAlarmService.this, "Background Tracking", "Didn't fire event (location not newer)");
                                }
                            }
                        } else {
                            if (!"release".equals("release")) {
                                sendDebugLocalNotification(LocationAlarmService.this, "Background Tracking", "Didn't fire event (no location)");
                            }
                        }
                    } else {
                        if (!"release".equals("release")) {
                            sendDebugLocalNotification(LocationAlarmService.this, "Background Tracking", "Didn't fire event (no location engine)");
                        }
                    }
                } else {
                    if (!"release".equals("release")) {
                        sendDebugLocalNotification(LocationAlarmService.this, "Background Tracking", "Didn't fire event (too early)");
                    }
                }
            }

            // Reached on every path, so the service stops whether or not an event was tracked.
            stopSelf();
        }

        private void sendDebugLocalNotification(Context context, String title, String message) {

            Intent intent = new Intent(context, AppLaunchActivity.class);
            intent.putExtra("app_launch_trigger", "normal");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
            int lastNotificationCounter = preferenceHelper.getDebugLastBackgroundTrackingNotifiactionId();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            // The counter is kept in preferences, so ids continue across service instances. The
            // mask keeps them in 0x40000 to 0x4FFFF.
            notificationManager.notify(0x40000 + (0xFFFF & lastNotificationCounter++), notification);
            preferenceHelper.setDebugLastBackgroundTrackingNotifiactionId(lastNotificationCounter);
        }
    };

    private Thread workerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread per service instance, because a Thread can only be started once.
        workerThread = new Thread(getLastLocationTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this guard, a repeated start command would call start() again and throw
        // IllegalThreadStateException.
        if (!isRunning) {
            isRunning = true;
            workerThread.start();
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
