/*
 * Wraps the system notification service. build returns a Notification.Builder tied to the channel
 * of a NotificationChannelSpec, registering that channel first on Android O and later, and notify
 * posts through the service. No state is kept between instances or calls.
 */
package com.elbedor.android.lib.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

/**
 * The app's notifications, each posted on the channel of its kind (created on first use).
 */
public class NotificationManager {

    public enum NotificationChannelSpec {
        PROMOTIONS("promotions", "Discover", android.app.NotificationManager.IMPORTANCE_DEFAULT),
        DEBUG_LOCATION("debug_location", "Location (debug)", android.app.NotificationManager.IMPORTANCE_LOW);

        /**
         * id is the channel id the builder refers to, name is the label shown to the user, and
         * importance is a system importance level.
         */
        final String id;
        final String name;
        final int importance;

        NotificationChannelSpec(String id, String name, int importance) {
            this.id = id;
            this.name = name;
            this.importance = importance;
        }
    }

    private final android.app.NotificationManager manager;

    private NotificationManager(Context ctx) {
        manager = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A light wrapper over the system service of the given context; nothing is kept between calls. */
    public static NotificationManager getInstance(Context ctx) {
        return new NotificationManager(ctx);
    }

    public static Notification.Builder build(Context ctx, NotificationChannelSpec spec) {
        // Before Android O there are no channels, so the spec is unused and a plain builder is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(ctx);
        }
        // The channel is registered on every build call, before the builder that names it is
        // created.
        getInstance(ctx).manager.createNotificationChannel(new NotificationChannel(spec.id, spec.name, spec.importance));
        return new Notification.Builder(ctx, spec.id);
    }

    public void notify(int id, Notification n) {
        manager.notify(id, n);
    }
}
