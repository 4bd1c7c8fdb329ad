/*
 * Runs as a started service while user tracking is enabled, keeping a background LocationEngine
 * running and turning its location updates into hub-only tracking events. onStartCommand checks
 * the preference and either stops the service or creates the engine, rebuilding it when the intent
 * asks for that, and registers this service as its listener. Updates are throttled through a
 * timestamp kept in PreferenceHelper, so an event is tagged only when more than half an hour has
 * passed since the last one. onDestroy stops and detaches the engine.
 */
package com.elbedor.android.lib.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.TrackingHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.maprenderergl.entities.GeoPoint;

/**
 * Service running, when user has enabled user tracking.
 * Logs the geo-coordinates regularly as events for the hub.
 */
public class LocationManagerService extends Service implements LocationEngine.LocationUpdateListener {

	/**
	 * When true, onStartCommand stops the current engine and destroys the background engine before
	 * getting a new one, instead of keeping the running engine.
	 */
	public static String EXTRA_RESTART_LOCATION_ENGINE = "restartLocationEngine";

	private LocationEngine locationEngine;
	private PreferenceHelper preferenceHelper;
	private TrackingManager trackingManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferenceHelper = PreferenceHelper.getInstance(this);
		trackingManager = TrackingManager.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		// If either helper is missing or tracking is off, the service stops itself, and
		// START_NOT_STICKY keeps the system from recreating it after it is killed.
		if ((preferenceHelper == null || trackingManager == null || !preferenceHelper.isUserTrackingEnabled())) {
			stopSelf();
			result = START_NOT_STICKY;
		} else {
			boolean restartLocationEngine = (intent != null && intent.getBooleanExtra(EXTRA_RESTART_LOCATION_ENGINE, false));
			createLocationEngine(restartLocationEngine);
			// The default Service result lets the system restart the service after it is killed,
			// and then the intent can arrive null, which the check above treats as no restart.
			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}


	@Override
	public void onDestroy() {
		// The engine is stopped and this listener removed, so no updates reach the dead service.
		if (locationEngine != null) {
			locationEngine.stop();
			locationEngine.unregisterLocationUpdateListener(this);
			locationEngine = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts the LocationEngine to get the current location.
	 */
	public void createLocationEngine(boolean restartLocationEngine) {
		// Without a restart request an existing engine is kept, so repeated start commands add no
		// second engine or listener.
		if (locationEngine == null || restartLocationEngine) {
			if (locationEngine != null) {
				locationEngine.stop();
				locationEngine.unregisterLocationUpdateListener(this);
				locationEngine = null;
			}

			if (restartLocationEngine) {
				LocationEngine.destroyBackgroundLocationEngine();
			}

			locationEngine = LocationEngine.getBackgroundInstance(this);
			// getBackgroundInstance may return null; the service then keeps running without an
			// engine until a later start command tries again.
			if (locationEngine != null) {
				locationEngine.registerLocationUpdateListener(this);
				locationEngine.start();
			}
		}
	}

	@Override
	public void onLocationUpdate(GeoPoint location, float accuracy) {
		Logger.i("LocationManagerService.onLocationUpdate", "(" + location + "," + accuracy + ")");
		if (locationEngine != null && preferenceHelper != null && trackingManager != null && location != null) {
			final long now = System.currentTimeMillis();
			// store at most one location event every 30 minutes
			if (now - preferenceHelper.getLastUserUsageEventLocationTime() > AlarmManager.INTERVAL_HALF_HOUR) {
				final String strLat = String.valueOf(location.getLat());
				final String strLon = String.valueOf(location.getLon());
				final String strAcc = String.valueOf(accuracy);
				Logger.i("LocationManagerService.onLocationUpdate", "Storing event: lat: " + strLat + ", lon: " + strLon + ", accuracy: " + strAcc);
				trackingManager.tagEvent(
						TrackingManager.TrackingTarget.HUB_ONLY,
						"HUB_USER_USAGE_EVENT_LOCATION",
						TrackingHelper.getHubUserUsageEventLocation(String.valueOf(now), strLat, strLon, strAcc)
				);
				// Stored only after tagging, so the next half hour is measured from this event.
				preferenceHelper.setLastUserUsageEventLocationTime(now);
			}
		}
	}

	@Override
	public void onLocationClear() {}

	@Override
	public void onCompassUpdate(float heading) {}

	@Override
	public void onCompassClear() {}

}
