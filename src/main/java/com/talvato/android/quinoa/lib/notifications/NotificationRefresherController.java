/*
 * Drives the periodic re-showing of a notification with a one-shot alarm and a counter kept in its
 * own SharedPreferences. attemptToStartRefreshing resets the counter and arms the first alarm.
 * Each alarm delivery is expected to call attemptToContinueRefreshing, which bumps the counter and
 * then either re-arms the alarm or stops. stopRefreshing cancels the pending alarm and removes the
 * counter. Config values are read again on every step, so a changed config takes effect at the
 * next alarm.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.AlarmManagerCompat;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Re-sends a shown notification every "refreshIntervalMinutes" up to "maxRefreshCount" times
 * (NOTIFICATION config; no refreshing unless both are set), through an alarm to
 * NotificationCheckerReceiver with ACTION_REFRESH.
 */
public class NotificationRefresherController {
    private static final String REFRESH_COUNT = "refresh_count";

    private final QuinoaContext quinoaContext;
    private final ConfigLoader configLoader;
    private final TimeHelper timeHelper;
    private final SharedPreferences state;

    public NotificationRefresherController(QuinoaContext quinoaContext, ConfigLoader configLoader, TimeHelper timeHelper) {
        this.quinoaContext = quinoaContext;
        this.configLoader = configLoader;
        this.timeHelper = timeHelper;
        this.state = quinoaContext.getContext().getSharedPreferences("quinoa_notification_refresh", Context.MODE_PRIVATE);
    }

    public void attemptToStartRefreshing() {
        // commit writes synchronously, so the reset counter is stored before the first alarm can
        // be armed.
        state.edit().putInt(REFRESH_COUNT, 0).commit();
        scheduleNextRefreshing();
    }

    public void attemptToContinueRefreshing() {
        // A missing counter reads as 0, so a continue call without a prior start counts as the
        // first refresh.
        int count = state.getInt(REFRESH_COUNT, 0) + 1;
        state.edit().putInt(REFRESH_COUNT, count).commit();
        // Example: with maxRefreshCount 3, alarms one and two give counts 1 and 2 and re-arm, and
        // alarm three gives count 3 and stops. When the value is unset it reads as -1, so the
        // first continue call always stops.
        if (count < getConfigValue("maxRefreshCount")) {
            scheduleNextRefreshing();
        } else {
            stopRefreshing();
        }
    }

    public void scheduleRefreshingAtTime(long epochMillis) {
        new AlarmManagerCompat(quinoaContext.getAlarmManager()).set(epochMillis, getRefreshIntent());
    }

    public void stopRefreshing() {
        quinoaContext.getAlarmManager().cancel(getRefreshIntent());
        state.edit().remove(REFRESH_COUNT).commit();
    }

    private void scheduleNextRefreshing() {
        int intervalMinutes = getConfigValue("refreshIntervalMinutes");
        if (intervalMinutes > 0 && getConfigValue("maxRefreshCount") > 0) {
            // 60000L keeps the product in long arithmetic. For example, a 15-minute interval adds
            // 900000 ms to the current time.
            scheduleRefreshingAtTime(timeHelper.getCurrentTimeInMills() + intervalMinutes * 60000L);
        }
    }

    private int getConfigValue(String tagName) {
        return configLoader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, tagName, -1);
    }

    /**
     * The intent, the request code 0 and the flags are the same on every call, so each call refers
     * to one PendingIntent. A new alarm therefore replaces the pending one, and cancel finds it.
     */
    private PendingIntent getRefreshIntent() {
        Intent intent = new Intent(NotificationCheckerReceiver.ACTION_REFRESH)
                .setClass(quinoaContext.getContext(), NotificationCheckerReceiver.class);
        return PendingIntent.getBroadcast(quinoaContext.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
