/*
 * Plain EventItem with a fixed time, type and values, plus correlation ids and a visit id kept in
 * an AppContext that EventItemJsonWriter reads back.
 */
package com.talvato.android.quinoa.lib.components;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class GenericEventItem extends EventItem {
	private final Date eventTime;
	private final SensorEventType eventType;
	/** The correlation ids and visit of the event; its other fields are unset. */
	private final AppContext ids;
	private final Map<String, String> values;

	public GenericEventItem(Date eventTime, SensorEventType eventType, Map<String, String> values) {
		// Sensor readings carry no ids. With a null parent correlation id, the JSON writer leaves
		// the ids out.
		this(eventTime, eventType, null, null, -1L, values);
	}

	public GenericEventItem(Date eventTime, SensorEventType eventType, String correlationId, String parentCorrelationId, long visitId) {
		// Events without values get an empty map, so getValues does not return null for them.
		this(eventTime, eventType, correlationId, parentCorrelationId, visitId, Collections.<String, String>emptyMap());
	}

	public GenericEventItem(Date eventTime, SensorEventType eventType, String correlationId, String parentCorrelationId,
							long visitId, Map<String, String> values) {
		this.eventTime = eventTime;
		this.eventType = eventType;
		// EventItemJsonWriter reads only the two correlation ids and the visit id from this
		// object.
		this.ids = new AppContext.Builder(0, null, null, null, null).setCorrelationId(correlationId)
				.setParentCorrelationId(parentCorrelationId).setVisitId(visitId).build();
		this.values = values;
	}

	@Override
	public SensorEventType getEventType() {
		return eventType;
	}

	@Override
	public Date getEventTime() {
		return eventTime;
	}

	@Override
	public Map<String, String> getValues() {
		return values;
	}

	public AppContext getIds() {
		return ids;
	}
}
