package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Continuous (non-visit) collection: every location fix the device gets passively is logged to the
 * detector's event stream. START (or no action) starts it, FORCE_RESTART restarts it and STOP ends
 * it and the service.
 */
public class ContinuousEventsService extends BaseService {
	public static final String ACTION_START = "com.talvato.android.quinoa.lib.action.START";
	public static final String ACTION_STOP = "com.talvato.android.quinoa.lib.action.STOP";
	public static final String ACTION_FORCE_RESTART = "com.talvato.android.quinoa.lib.action.FORCE_RESTART";
	private static final long MIN_INTERVAL_MILLIS = 60000L;

	private volatile LocationListener locationListener;

	@Override
	protected void create() {
	}

	@Override
	protected void startCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_STOP.equals(action)) {
			stopCollecting();
			stopSelf();
			return;
		}
		if (ACTION_FORCE_RESTART.equals(action)) {
			stopCollecting();
		}
		if (locationListener == null) {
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
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Map<String, String> values = new HashMap<>();
				values.put("latitude", String.valueOf(location.getLatitude()));
				values.put("longitude", String.valueOf(location.getLongitude()));
				values.put("accuracy", String.valueOf(location.getAccuracy()));
				try {
					visitDetector.logEvent(new GenericEventItem(new Date(location.getTime()), SensorEventType.LOCATION, values), false);
				} catch (Exception ex) {
					tracer.traceError(ex);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		getLocationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_INTERVAL_MILLIS, 0f, listener, Looper.myLooper());
		locationListener = listener;
		tracer.trace("Continuous collection started");
	}

	private void stopCollecting() {
		if (locationListener != null) {
			getLocationManager().removeUpdates(locationListener);
			locationListener = null;
			tracer.trace("Continuous collection stopped");
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
}
