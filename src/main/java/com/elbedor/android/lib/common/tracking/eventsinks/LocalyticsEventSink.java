/*
 * Passes each event's name, creation time and a copy of its tags to
 * TrackingManager.LocalyticsHelper.tagEvent, and ignores the attributes.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsEventSink implements EventSink {

    @Override
    public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags) {


        TrackingManager.LocalyticsHelper.tagEvent(eventName, new HashMap<>(tags), creation);
    }

}
