/*
 * A read-only holder with no setters. Any of its fields may be null, which is why
 * QuinoaNotificationValidator checks each one.
 */
package com.talvato.android.quinoa.lib.notifications;

/**
 * A survey notification, as given in the downloaded config's "notification" object.
 */
public class QuinoaNotification {
    private String id;
    private String url;
    private String title;
    private String text;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
