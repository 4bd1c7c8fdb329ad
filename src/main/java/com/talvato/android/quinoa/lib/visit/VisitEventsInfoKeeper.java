package com.talvato.android.quinoa.lib.visit;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.events.EventType;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Remembers, for one event type, which visit each file waiting for annotation belongs to.
 */
public class VisitEventsInfoKeeper {
	private static final Tracer TRACER = new Tracer("VisitEventsInfoKeeper");

	private final SharedPreferences preferences;
	private final VisitEventFileUtils visitEventFileUtils;

	public VisitEventsInfoKeeper(QuinoaContext quinoaContext, EventType eventType, VisitEventFileUtils visitEventFileUtils) {
		this.preferences = quinoaContext.getContext().getSharedPreferences(
				"quinoa_visit_events_" + eventType.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
		this.visitEventFileUtils = visitEventFileUtils;
	}

	public synchronized void addFile(File file, Info info) {
		preferences.edit().putString(file.getAbsolutePath(), GlobalGson.INSTANCE.toJson(info)).apply();
	}

	/**
	 * Annotates every waiting file with its visit and forgets it. A file that fails stays waiting.
	 * Returns whether none failed.
	 */
	public synchronized boolean annotateFiles() {
		boolean allAnnotated = true;
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			File file = new File(entry.getKey());
			try {
				if (file.isFile()) {
					visitEventFileUtils.annotate(file, GlobalGson.INSTANCE.fromJson((String) entry.getValue(), Info.class));
				}
				preferences.edit().remove(entry.getKey()).apply();
			} catch (IOException e) {
				TRACER.traceError(e);
				allAnnotated = false;
			}
		}
		return allAnnotated;
	}

	static class Info {
		final String parentCorrelationId;
		final long visitId;
		final VisitType visitType;

		Info(String parentCorrelationId, long visitId, VisitType visitType) {
			this.parentCorrelationId = parentCorrelationId;
			this.visitId = visitId;
			this.visitType = visitType;
		}
	}
}
