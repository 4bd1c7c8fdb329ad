/*
 * Maps an alert name from configuration to an integer defaults value, falling back to DEFAULT_ALL
 * for anything it does not recognise.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.support.annotation.NonNull;

import java.util.Locale;

enum NotificationAlertType {
    DEFAULT_ALL(-1),
    DEFAULT_LIGHTS(4),
    DEFAULT_SOUND(1),
    DEFAULT_VIBRATE(2);

    private int defaults;

    NotificationAlertType(int defaults) {
        this.defaults = defaults;
    }

    @NonNull
    public static NotificationAlertType fromName(String notificationType) {
        NotificationAlertType notificationAlertType;
        try {
            notificationAlertType = NotificationAlertType.valueOf(notificationType.toUpperCase(Locale.US));
        } catch (Exception e) {
            // invalid value
            notificationAlertType = DEFAULT_ALL;
        }
        return notificationAlertType;
    }

    public int getDefaults() {
        return defaults;
    }
}
