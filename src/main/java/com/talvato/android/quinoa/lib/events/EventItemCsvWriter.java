/*
 * Formats an event as one CSV line with no header; only the values are written, not their keys.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.components.EventItem;

import java.util.Map;
import java.util.TreeMap;

/**
 * One CSV row per event: visit id, time, type, then the values in key order.
 */
public class EventItemCsvWriter implements EventItemWriter {

	@Override
	public String write(EventItemSource source, EventItem item) {
		StringBuilder row = new StringBuilder();
		// The visit id comes from the source's AppContext, and is -1 when there is none.
		row.append(source.getAppContext() != null ? source.getAppContext().getVisitId() : -1L)
				.append(',').append(item.getEventTime().getTime())
				.append(',').append(item.getEventType().getValue());
		// A TreeMap sorts the keys so columns are stable: accelerometer gives x,y,z and location
		// gives accuracy,latitude,longitude,provider.
		for (Map.Entry<String, String> value : new TreeMap<>(item.getValues()).entrySet()) {
			row.append(',').append(escape(value.getValue()));
		}
		return row.append('\n').toString();
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		// A value containing a comma or quote is quoted with inner quotes doubled, so a"b becomes
		// "a""b". A null value is written as empty.
		return value.matches(".*[,\"\\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
	}
}
