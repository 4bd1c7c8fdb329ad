/*
 * Appends each visit event as a JSON line to a file in the app's private files directory.
 */
package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import android.content.Context;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * The local record of visits: one JSON line per visit event.
 */
public class VisitEventsManager {
	static final String FILE_NAME = "quinoa_visit_events.json";
	private static final Tracer TRACER = new Tracer("VisitEventsManager");

	private final Context context;

	public VisitEventsManager(Context context) {
		this.context = context;
	}

	public void addVisitEvent(VisitEvent visitEvent) {
		try {
			// The trailing newline keeps one event per line. A write failure is only traced, so
			// the event is lost and the caller is not told.
			new FileUtil().append(new File(context.getFilesDir(), FILE_NAME), GlobalGson.INSTANCE.toJson(visitEvent) + "\n");
		} catch (IOException e) {
			TRACER.traceError(e);
		}
	}
}
