/*
 * Builds and posts the survey notification from a QuinoaNotification and the NOTIFICATION config.
 * Tapping the notification broadcasts to ClickNotificationReceiver with the survey URL and the
 * notification id. Dismissing it broadcasts to CancelNotificationReceiver with the id. Every send
 * uses the same notification id, so a second send replaces the first one on screen.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

/**
 * Shows the survey notification; a resend replaces it. The alert comes from the NOTIFICATION
 * config's "alertType" (DEFAULT_ALL when unset or unknown).
 */
public class NotificationSender {
    /**
     * Package-visible. It differs from the ids the testing notifications use, so posting one never
     * replaces the others.
     */
    static final int NOTIFICATION_ID = 0x513B;
    private static final String CHANNEL_ID = "quinoa_survey";

    private final QuinoaContext quinoaContext;
    private final ConfigLoader configLoader;

    public NotificationSender(QuinoaContext quinoaContext, ConfigLoader configLoader) {
        this.quinoaContext = quinoaContext;
        this.configLoader = configLoader;
    }

    public void send(QuinoaNotification notification) {
        Context context = quinoaContext.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O. Creating a channel that already
            // exists keeps the user's settings for it, so doing this on every send is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Surveys", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String alertType = configLoader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "alertType", null);
        // The extras travel inside the PendingIntents built below. The receivers read them back
        // under these exact keys.
        Intent click = new Intent(context, ClickNotificationReceiver.class)
                .putExtra("extra_survey_url", notification.getUrl())
                .putExtra("extra_notification_id", notification.getId());
        Intent cancel = new Intent(context, CancelNotificationReceiver.class)
                .putExtra("extra_notification_id", notification.getId());
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getText())
                .setDefaults(NotificationAlertType.fromName(alertType).getDefaults())
                .setContentIntent(getBroadcast(context, click))
                .setDeleteIntent(getBroadcast(context, cancel))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Both intents use request code 0 but target different receiver classes, so they remain
     * separate PendingIntents. FLAG_UPDATE_CURRENT puts the newest extras into an existing one.
     */
    private static PendingIntent getBroadcast(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
