/*
 * A service that, while running, holds one passive location sensor and feeds each reading to a
 * VisitDetector as an event. startCommand dispatches on the intent action. Stop tears the sensor
 * down and stops the service. Force restart tears it down, then falls through to starting. Any
 * other or missing action starts collection only when no sensor exists, so repeated start commands
 * never create a second sensor.
 */
package com.talvato.android.quinoa.lib;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.talvato.android.quinoa.lib.components.EventItem;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.LocationPullingSensor;
import com.talvato.android.quinoa.lib.components.PullingSensor;
import com.talvato.android.quinoa.lib.events.EventDataRecorder;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

/**
 * Continuous (non-visit) collection: every location fix the device gets passively is logged to the
 * detector's event stream. START (or no action) starts it, FORCE_RESTART restarts it and STOP ends
 * it and the service.
 */
public class ContinuousEventsService extends BaseService {
	public static final String ACTION_START = "com.talvato.android.quinoa.lib.action.START";
	public static final String ACTION_STOP = "com.talvato.android.quinoa.lib.action.STOP";
	public static final String ACTION_FORCE_RESTART = "com.talvato.android.quinoa.lib.action.FORCE_RESTART";
	/**
	 * Passed to the sensor as its minimum interval: 60000 ms, one minute.
	 */
	private static final long MIN_INTERVAL_MILLIS = 60000L;

	/**
	 * Null means not collecting; volatile so a change made on one thread is seen by others.
	 */
	private volatile PullingSensor locationSensor;

	@Override
	protected void create() {
	}

	@Override
	protected void startCommand(Intent intent, int flags, int startId) {
		// A null intent acts like a missing action, which starts collection.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_STOP.equals(action)) {
			stopCollecting();
			stopSelf();
			return;
		}
		if (ACTION_FORCE_RESTART.equals(action)) {
			// Clearing the sensor here makes the null check below always build a fresh one.
			stopCollecting();
		}
		if (locationSensor == null) {
			startCollecting();
		}
	}

	@Override
	protected void destroyService() {
		stopCollecting();
	}

	@Override
	protected void lowMemory() {
	}

	@Override
	protected void trimMemory(int level) {
	}

	private void startCollecting() {
		final VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
		// The passive provider only delivers fixes that other requests already produce, and
		// updates arrive on the looper of the thread running startCollecting.
		PullingSensor sensor = new LocationPullingSensor(this, null, new EventDataRecorder() {
			@Override
			public void onEventOccured(EventItemSource source, EventItem item) {
				try {
					// Each event is cast to GenericEventItem; a failed cast or log call is traced
					// and swallowed, so it does not reach the sensor's callback.
					visitDetector.logEvent((GenericEventItem) item, false);
				} catch (Exception ex) {
					tracer.traceError(ex);
				}
			}

			@Override
			public void flush() {
			}
		}, MIN_INTERVAL_MILLIS, Looper.myLooper(), LocationManager.PASSIVE_PROVIDER);
		sensor.start();
		// The field is set only after start returns, so a start that throws leaves it null and a
		// later command tries again.
		locationSensor = sensor;
		tracer.trace("Continuous collection started");
	}

	private void stopCollecting() {
		if (locationSensor != null) {
			locationSensor.stop();
			locationSensor = null;
			tracer.trace("Continuous collection stopped");
		}
	}
}
