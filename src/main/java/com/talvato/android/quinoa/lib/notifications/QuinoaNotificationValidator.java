/*
 * TextUtils.isEmpty treats both null and the empty string as missing. A null notification, or one
 * with any blank field, is therefore rejected.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.text.TextUtils;

/**
 * A notification can be shown when it has an id, a survey URL, a title and a text.
 */
public class QuinoaNotificationValidator {

    public boolean isValid(QuinoaNotification notification) {
        return notification != null && !TextUtils.isEmpty(notification.getId())
                && !TextUtils.isEmpty(notification.getUrl()) && !TextUtils.isEmpty(notification.getTitle())
                && !TextUtils.isEmpty(notification.getText());
    }
}
