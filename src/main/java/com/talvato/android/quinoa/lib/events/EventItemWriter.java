/*
 * Formatter contract turning one event into one line; EventDataFileRecorder appends the result.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.components.EventItem;

/**
 * Turns one event into one line of an event file.
 */
public interface EventItemWriter {

	String write(EventItemSource source, EventItem item);
}
