/*
 * Adapts this package's LocationEngine to the Mapbox telemetry LocationEngine so Mapbox code can
 * consume its positions. activate registers this adapter as the wrapped engine's update listener
 * and reports onConnected, while requestLocationUpdates and removeLocationUpdates start and stop
 * the wrapped engine. Position updates and clears are relayed to the inherited Mapbox listeners,
 * and compass events are dropped.
 */
package com.elbedor.android.lib.common.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.support.annotation.RequiresPermission;

import com.mapbox.services.android.telemetry.location.LocationEngineListener;

public class MapboxLocationEngine extends com.mapbox.services.android.telemetry.location.LocationEngine implements LocationEngine.LocationUpdateListener {

    /**
     * May be null; then every method does nothing or returns null, and isConnected reports false.
     */
    private final LocationEngine locationEngine;

    public MapboxLocationEngine(final LocationEngine locationEngine) {
        this.locationEngine = locationEngine;
    }

    @Override
    public void activate() {
        if (locationEngine != null) {
            // Registration comes before onConnected, so listeners that react to the connection can
            // already receive relayed updates.
            locationEngine.registerLocationUpdateListener(this);
            for (final LocationEngineListener listener : locationListeners) {
                listener.onConnected();
            }
        }
    }

    @Override
    public void deactivate() {
        if(locationEngine != null) {
            locationEngine.unregisterLocationUpdateListener(this);
        }
    }

    @Override
    public boolean isConnected() {
        return locationEngine != null;
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public Location getLastLocation() {
        return locationEngine == null ? null : locationEngine.getLastLocation();
    }

    @Override
    @RequiresPermission(anyOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public void requestLocationUpdates() {
        if(locationEngine != null) {
            locationEngine.start();
        }
    }

    @Override
    public void removeLocationUpdates() {
        if(locationEngine != null) {
            locationEngine.stop();
        }
    }

    @Override
    public Type obtainType() {
        // Stays null for a null engine, a null provider, or any provider other than the two
        // handled cases, since the switch has no default.
        Type locationEngineType = null;

        if(locationEngine != null) {
            LocationEngine.Provider provider = locationEngine.getProvider();
            if(provider != null) {
                switch(provider) {
                    case LOCATION_PROVIDER_ANDROID:
                        locationEngineType = Type.ANDROID;
                        break;

                    case LOCATION_PROVIDER_GOOGLE:
                        locationEngineType = Type.GOOGLE_PLAY_SERVICES;
                        break;
                }
            }
        }

        return locationEngineType;
    }

    @Override
    public void onLocationUpdate(Location location) {
        // locationListeners is the collection inherited from the Mapbox base class.
        for (final LocationEngineListener listener : locationListeners) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onCompassUpdate(float heading) {
        // NOP
    }

    @Override
    public void onLocationClear() {
        for (final LocationEngineListener listener : locationListeners) {
            // A clear reaches listeners as a null location, so they must accept null.
            listener.onLocationChanged(null);
        }
    }

    @Override
    public void onCompassClear() {
        // NOP
    }
}
