/*
 * Common entry point that each tracking backend implements to receive tracked events.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import java.util.Map;

public interface EventSink {

    public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags);

}
