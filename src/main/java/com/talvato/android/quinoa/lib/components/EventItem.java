/*
 * Base of recorded events: each gives its type, the time it happened and its string values by key.
 */
package com.talvato.android.quinoa.lib.components;

import java.util.Date;
import java.util.Map;

/**
 * An event to record.
 */
public abstract class EventItem {

	public abstract SensorEventType getEventType();

	public abstract Date getEventTime();

	public abstract Map<String, String> getValues();
}
