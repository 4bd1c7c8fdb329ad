package com.elbedor.android.lib.common.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elbedor.android.lib.common.tracking.eventsinks.EventSink;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackingManagerTest {

    /** Records what it was given, then changes the maps as the real sinks do. */
    private static class GreedySink implements EventSink {
        final List<String> seen = new ArrayList<>();

        @Override
        public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags) {
            seen.add(eventName + attributes + tags);
            attributes.remove("search_term");
            tags.put("user_agent", "x");
        }
    }

    @Test
    public void eachSinkGetsItsOwnCopyAndTargetsSelectSinks() {
        TrackingManager tm = new TrackingManager();
        GreedySink all = new GreedySink(), hub = new GreedySink();
        assertFalse(tm.isLocationTrackingEnabled());
        tm.registerEventSink(1L, all);
        tm.registerEventSink(TrackingManager.TrackingTarget.HUB_ONLY.getMask(), hub);
        assertTrue(tm.isLocationTrackingEnabled());

        tm.tagEvent("Search", "search_term", "vienna", "dangling");
        tm.tagEventWithTarget(4L, "Location_tracking_tracked_point");

        assertEquals("[Search{search_term=vienna}{search_term=vienna}]", all.seen.toString());
        assertEquals("[Search{search_term=vienna}{search_term=vienna}, Location_tracking_tracked_point{}{}]", hub.seen.toString());
        assertEquals(null, TrackingManager.stringifyAttributeValue(null));
        assertEquals("1,true", TrackingManager.stringifyAttributeValue(java.util.Arrays.asList(1, true)));
    }
}
