/*
 * Tracks whether the visit detector runs, and under which config id, in the quinoa_visit_detector
 * preferences. It also appends event records to a file in the directory for each event type. start
 * and stop only flip the stored flag, and the config id is kept after stop. logEvent picks the
 * high-frequency or the regular event directory, creates it when needed and appends one JSON
 * object per line.
 */
package com.talvato.android.quinoa.lib.visit;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.EventItem;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.events.EventType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The visit detector's state (started, with which config) and its event stream: one JSON line per
 * event in the event type's directory.
 */
public class VisitDetector {
	static final String EVENTS_FILE = "visit_detector_events.json";

	private final QuinoaContext quinoaContext;
	private final SharedPreferences state;

	/**
	 * Package-private, so other packages obtain instances through VisitDetectorBuilder.
	 */
	VisitDetector(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
		this.state = quinoaContext.getContext().getSharedPreferences("quinoa_visit_detector", Context.MODE_PRIVATE);
	}

	public boolean isStarted() {
		return state.getBoolean("started", false);
	}

	public int getConfigId() {
		// Returns -1 when start has never been called.
		return state.getInt("config_id", -1);
	}

	void start(int configId) {
		// apply writes asynchronously. Readers in the same process see the change at once, but it
		// may not be on disk yet.
		state.edit().putBoolean("started", true).putInt("config_id", configId).apply();
	}

	public void stop() {
		state.edit().putBoolean("started", false).apply();
	}

	public void logEvent(GenericEventItem eventItem, boolean highFrequency) {
		File directory = quinoaContext.getEventDirectory(highFrequency ? EventType.HIGH_FREQUENCY : EventType.REGULAR);
		try {
			// mkdirs also creates missing parents. If it fails, the IOException ends up as the
			// IllegalStateException below.
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("Cannot create " + directory);
			}
			// true opens the file in append mode, so earlier events are kept.
			FileOutputStream out = new FileOutputStream(new File(directory, EVENTS_FILE), true);
			try {
				out.write((GlobalGson.INSTANCE.toJson(toRecord(eventItem)) + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Unlike VisitEventsManager, this rethrows I/O failures unchecked, so the caller sees
			// them.
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> toRecord(EventItem eventItem) {
		// LinkedHashMap keeps insertion order, so each line is written as type, then time, then
		// values.
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("type", eventItem.getEventType().getValue());
		record.put("time", eventItem.getEventTime().getTime());
		record.put("values", eventItem.getValues());
		return record;
	}
}
