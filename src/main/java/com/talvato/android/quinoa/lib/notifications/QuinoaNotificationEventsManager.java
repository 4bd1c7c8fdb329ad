/*
 * Stores each event as Gson JSON under its tag. Saving an equal event twice therefore overwrites
 * one entry, and removal needs only an equal event, not the same instance.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Keeps the notification events that wait for upload, by tag, in the SharedPreferences
 * "quinoa_notification_events".
 */
public class QuinoaNotificationEventsManager {
    private final SharedPreferences events;

    public QuinoaNotificationEventsManager(QuinoaContext quinoaContext) {
        events = quinoaContext.getContext().getSharedPreferences("quinoa_notification_events", Context.MODE_PRIVATE);
    }

    public void saveNotificationEvent(QuinoaNotificationEvent event) {
        // commit writes synchronously, so the event is persisted before this method returns.
        events.edit().putString(event.getTag(), GlobalGson.INSTANCE.toJson(event)).commit();
    }

    public void removeNotificationEvent(QuinoaNotificationEvent event) {
        events.edit().remove(event.getTag()).commit();
    }
}
