/*
 * Each event is formatted as one line by the EventItemWriter and appended through EventDataFile.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventItem;

import java.io.IOException;

/**
 * Writes each event to its file as it comes. A failed write is traced and the event is lost.
 */
public class EventDataFileRecorder implements EventDataRecorder {
	private static final Tracer TRACER = new Tracer("EventDataFileRecorder");

	private final EventDataFile eventDataFile;
	private final EventItemWriter writer;

	public EventDataFileRecorder(EventDataFile eventDataFile, EventItemWriter writer) {
		this.eventDataFile = eventDataFile;
		this.writer = writer;
	}

	@Override
	public void onEventOccured(EventItemSource source, EventItem item) {
		try {
			// An IOException from the file is traced, not rethrown, so the sensor callback calling
			// this never sees it.
			eventDataFile.write(writer.write(source, item));
		} catch (IOException e) {
			TRACER.traceError(e);
		}
	}

	@Override
	public void flush() {
		try {
			// A flush failure is traced too, and the caller cannot tell whether the last records
			// reached disk.
			eventDataFile.flush();
		} catch (IOException e) {
			TRACER.traceError(e);
		}
	}
}
