/*
 * Stores each tracked event as a HubEvent through the app's ContentResolver, using the caller's
 * tags plus device defaults as its attributes. The creation time and the attributes map are not
 * used.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.hub.entities.HubEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HubEventSink implements EventSink{

    private final ContentResolver contentResolver;
    /**
     * Filled once in the constructor and merged into every event's tags.
     */
    private final Map<String, String> defaultAttributes = new HashMap<>();

    public HubEventSink(Context applicationContext) {
        defaultAttributes.put("user_agent", TrackingManager.stringifyAttributeValue(System.getProperty("http.agent")));
        defaultAttributes.put("device_type", Build.MODEL);

        contentResolver = applicationContext.getContentResolver();
    }

    @Override
    public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags) {
        // Defaults overwrite caller tags that have the same key, and this changes the caller's map
        // itself.
        tags.putAll(defaultAttributes);

        {
            // Entries with a null key or value are dropped through Iterator.remove, because
            // removing through the map during the loop would throw
            // ConcurrentModificationException.
            final Iterator<Map.Entry<String, String>> iterator = tags.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getKey() == null || entry.getValue() == null) {
                    iterator.remove();
                }
            }
        }


        new HubEvent(eventName, tags).persist(contentResolver);
    }
}
