// Stand-in for the Localytics SDK: analytics are not rebuilt; it keeps the events and pushes it is
// given (screens it drops), and once integrated with a Context it shows a push's "message" as a notification that
// opens the app.
package com.localytics.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Localytics {

    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();
    public static final List<Bundle> pushes = new ArrayList<>();

    private static Context context;

    private Localytics() {
    }

    public static void integrate(Context ctx) {
        // Only the application context is stored here; the Localytics SDK's integrate also sets up
        // its analytics, using the app key from the manifest.
        context = ctx.getApplicationContext();
    }

    public static void tagScreen(String screenName) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, attributes));
    }

    public static void displayPushNotification(Bundle data) {
        pushes.add(data);
        String message = data.getString("message");
        if (context == null || message == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch.putExtras(data),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("localytics", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("localytics");
        }
        nm.notify(pushes.size(), builder.build());
    }
}
