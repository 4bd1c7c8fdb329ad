/*
 * Moves recording off the caller's thread. Every event becomes a task on an executor that runs
 * tasks one at a time in submission order.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventItem;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Records on one background thread, in order. flush waits until everything queued is written.
 */
public class EventDataRecorderAsync implements EventDataRecorder {
	private static final Tracer TRACER = new Tracer("EventDataRecorderAsync");

	private final EventDataRecorder recorder;
	// The worker thread ends when idle, so a dropped recorder leaves no thread behind.
	private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public EventDataRecorderAsync(EventDataFileRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onEventOccured(final EventItemSource source, final EventItem item) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				recorder.onEventOccured(source, item);
			}
		});
	}

	@Override
	public void flush() {
		try {
			// Since tasks run in order, this flush runs after every event queued before it. get
			// blocks the caller until it finishes. An interruption, or an exception from the
			// wrapped flush, is traced and not rethrown.
			executor.submit(new Runnable() {
				@Override
				public void run() {
					recorder.flush();
				}
			}).get();
		} catch (InterruptedException | ExecutionException e) {
			TRACER.traceError(e);
		}
	}
}
