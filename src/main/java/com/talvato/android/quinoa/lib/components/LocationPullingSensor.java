/*
 * Turns location fixes into LOCATION events. start asks LocationManager for updates from each
 * listed provider that exists on the device, delivered on the given looper. onLocationChanged
 * converts each fix into a GenericEventItem for the recorder. stop removes this listener from
 * every provider at once.
 */
package com.talvato.android.quinoa.lib.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.events.EventDataRecorder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Records every fix of the GPS and network providers on the main looper (or of the providers given,
 * at most one a minTimeMillis, on the looper given).
 */
public class LocationPullingSensor implements PullingSensor, LocationListener {
	private final LocationManager locationManager;
	private final EventItemSource source;
	private final EventDataRecorder recorder;
	private final long minTimeMillis;
	private final Looper looper;
	private final String[] providers;

	LocationPullingSensor(Context context, EventItemSource source, EventDataRecorder recorder) {
		// By default it uses GPS and network, with no minimum interval, and callbacks run on the
		// main thread.
		this(context, source, recorder, 0L, Looper.getMainLooper(), LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
	}

	public LocationPullingSensor(Context context, EventItemSource source, EventDataRecorder recorder, long minTimeMillis, Looper looper,
								 String... providers) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.source = source;
		this.recorder = recorder;
		this.minTimeMillis = minTimeMillis;
		this.looper = looper;
		this.providers = providers;
	}

	@Override
	public boolean start() {
		// Returns true when at least one provider was registered. A provider missing from
		// getAllProviders is skipped rather than failing the call. A SecurityException, thrown
		// when location permission is missing, makes the result false.
		try {
			boolean started = false;
			for (String provider : providers) {
				if (locationManager.getAllProviders().contains(provider)) {
					// A minimum distance of 0 reports fixes however little the device moved, so
					// only minTimeMillis limits the rate.
					locationManager.requestLocationUpdates(provider, minTimeMillis, 0f, this, looper);
					started = true;
				}
			}
			return started;
		} catch (SecurityException e) {
			return false;
		}
	}

	@Override
	public void stop() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Map<String, String> values = new HashMap<>();
		values.put("latitude", String.valueOf(location.getLatitude()));
		values.put("longitude", String.valueOf(location.getLongitude()));
		values.put("accuracy", String.valueOf(location.getAccuracy()));
		values.put("provider", location.getProvider());
		// The event time is the fix time from the Location, not the time of delivery. Accuracy is
		// the estimated radius in meters.
		recorder.onEventOccured(source, new GenericEventItem(new Date(location.getTime()), SensorEventType.LOCATION, values));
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
}
