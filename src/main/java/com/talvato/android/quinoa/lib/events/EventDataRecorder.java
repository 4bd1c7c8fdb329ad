/*
 * Sink for sensor events; implementations may hold events until flush is called.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.components.EventItem;

public interface EventDataRecorder {

	void onEventOccured(EventItemSource source, EventItem item);

	/**
	 * Writes out everything recorded so far.
	 */
	void flush();
}
