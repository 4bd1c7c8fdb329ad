/*
 * An immutable record of one notification action. Its identity is its tag string, so equals and
 * hashCode agree with the key under which the event is stored.
 */
package com.talvato.android.quinoa.lib.notifications;

/**
 * One action on a notification: 1 shown, 2 clicked, 3 cancelled, 4 refreshed.
 */
public class QuinoaNotificationEvent {
    private final String notificationId;
    private final int actionId;
    private final long eventTimestamp;

    public QuinoaNotificationEvent(String notificationId, int actionId, long eventTimestamp) {
        this.notificationId = notificationId;
        this.actionId = actionId;
        this.eventTimestamp = eventTimestamp;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public int getActionId() {
        return actionId;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    /**
     * The upload task's tag and the event's storage key: the same for equal events.
     */
    public String getTag() {
        // Example: id abc, action 2 and timestamp 1000 give the tag NotificationEvent_abc_2_1000.
        return "NotificationEvent_" + notificationId + "_" + actionId + "_" + eventTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing tags keeps equals consistent with hashCode, which hashes the same string.
        return o instanceof QuinoaNotificationEvent && getTag().equals(((QuinoaNotificationEvent) o).getTag());
    }

    @Override
    public int hashCode() {
        return getTag().hashCode();
    }
}
