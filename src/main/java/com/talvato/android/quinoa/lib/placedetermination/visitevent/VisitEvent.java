/*
 * An immutable record that VisitEventsManager writes as one JSON line. It has no getters, so its
 * fields matter only through that serialization.
 */
package com.talvato.android.quinoa.lib.placedetermination.visitevent;

public class VisitEvent {
	private final String eventId;
	private final int event;
	private final long eventDate;
	private final long gmtOffset;
	private final VisitDetails details;

	public VisitEvent(String eventId, int event, long eventDate, long gmtOffset, VisitDetails details) {
		this.eventId = eventId;
		this.event = event;
		this.eventDate = eventDate;
		this.gmtOffset = gmtOffset;
		this.details = details;
	}
}
