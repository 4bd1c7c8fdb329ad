/*
 * Dispatches analytics events to EventSinks registered under bit keys. Each event carries a target
 * mask and reaches every sink whose key shares a bit with that mask. Registration and dispatch
 * synchronize on the manager, but dispatch copies the sink map under the lock and calls the sinks
 * outside it. Attributes reach each sink twice, as raw values and as strings from
 * stringifyAttributeValue, in maps made fresh for every sink.
 */
package com.elbedor.android.lib.common.tracking;

import android.os.Bundle;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.tracking.eventsinks.EventSink;
import com.localytics.android.Localytics;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands every event to the registered sinks. Each sink gets its own copies of the attribute and tag
 * maps, because sinks change the maps they are given.
 */
public class TrackingManager {

    /** Which sinks an event goes to, as a bit mask over the sinks' registration bits. */
    public enum TrackingTarget {
        /**
         * ALL has every bit set, so it reaches any sink with a nonzero key; HUB_ONLY reaches only
         * keys with bit 4 set. A sink registered under key 0 never receives anything.
         */
        ALL(-1L), HUB_ONLY(4L);

        private final long mask;

        TrackingTarget(long mask) {
            this.mask = mask;
        }

        public long getMask() {
            return mask;
        }
    }

    private static final TrackingManager INSTANCE = new TrackingManager();

    /**
     * Keyed by target bit, in registration order; re-registering a bit keeps its original
     * position.
     */
    private final Map<Long, EventSink> sinks = new LinkedHashMap<>();

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a sink under its target bit (e.g. 4 for the hub sink), in place of the one before.
     */
    public synchronized void registerEventSink(long targetBit, EventSink sink) {
        sinks.put(targetBit, sink);
    }

    /**
     * Location events only matter when a sink takes hub-only events.
     */
    public synchronized boolean isLocationTrackingEnabled() {
        for (long bit : sinks.keySet()) {
            // Tests bit 4 of each key, so a key such as 12 also counts.
            if ((bit & TrackingTarget.HUB_ONLY.mask) != 0) return true;
        }
        return false;
    }

    public void tagEvent(String eventName, String... keyValuePairs) {
        tagEventWithTarget(TrackingTarget.ALL.mask, eventName, keyValuePairs);
    }

    public void tagEvent(String eventName, Map<String, ?> attributes) {
        tagEvent(TrackingTarget.ALL, eventName, attributes);
    }

    public void tagEvent(TrackingTarget target, String eventName, Map<String, ?> attributes) {
        dispatch(target.mask, eventName, attributes);
    }

    public void tagEventWithTarget(long targetMask, String eventName, String... keyValuePairs) {
        Map<String, String> attributes = new HashMap<>();
        // Reads the varargs as key, value pairs. An odd last key is dropped, so ("a","1","b")
        // gives {a=1}, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            attributes.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        dispatch(targetMask, eventName, attributes);
    }

    private void dispatch(long targetMask, String eventName, Map<String, ?> attributes) {
        // One creation time for the event, shared by all sinks.
        final long creation = System.currentTimeMillis();
        Map<Long, EventSink> targets;
        synchronized (this) {
            // Copied under the lock so the sinks run without holding it, and registrations during
            // dispatch can't disturb the iteration.
            targets = new LinkedHashMap<>(sinks);
        }
        for (Map.Entry<Long, EventSink> e : targets.entrySet()) {
            if ((e.getKey() & targetMask) == 0) continue;
            Map<String, Object> attrs = new HashMap<>();
            Map<String, String> tags = new HashMap<>();
            // Null attributes give each sink empty maps, not null.
            if (attributes != null) {
                attrs.putAll(attributes);
                for (Map.Entry<String, ?> a : attributes.entrySet()) {
                    tags.put(a.getKey(), stringifyAttributeValue(a.getValue()));
                }
            }
            try {
                // A sink's RuntimeException is logged, and the remaining sinks still get the
                // event.
                e.getValue().trackEvent(eventName, creation, attrs, tags);
            } catch (RuntimeException ex) {
                Logger.e("TrackingManager.dispatch", ex);
            }
        }
    }

    /**
     * Null stays null, and a Date becomes its epoch milliseconds. A Collection joins its elements
     * with commas, recursively, so [1, [2, 3]] gives 1,2,3 and a null element appears as null.
     * Anything else uses String.valueOf.
     */
    public static String stringifyAttributeValue(Object value) {
        if (value == null) return null;
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Collection<?>) value) {
                if (sb.length() > 0) sb.append(',');
                sb.append(stringifyAttributeValue(o));
            }
            return sb.toString();
        }
        return String.valueOf(value);
    }

    public static class LocalyticsHelper {
        /** The creation time is the event's; Localytics stamps its own. */
        public static void tagEvent(String eventName, Map<String, String> attributes, long creationMillis) {
            Localytics.tagEvent(eventName, attributes);
        }

        public static void displayPushNotification(Bundle data) {
            Localytics.displayPushNotification(data);
        }
    }

    public static class CrashlyticsHelper {
        public static void logException(Throwable t) {
            Logger.e("CrashlyticsHelper", t);
        }
    }
}
