/*
 * Merges fixes from every enabled LocationManager provider, and headings from the rotation-vector
 * sensor, into one cached position and a set of listeners. start registers the providers and the
 * sensor, and their callbacks arrive on the main looper. Each fix replaces lastLocation, raises
 * the status to AVAILABLE and fans out to the update listeners and a "location_update" local
 * broadcast. The foreground and background engines are separate objects, each tied to the
 * application context, so stopping one leaves the other running. Status changes only through
 * setStatus, which notifies once per real change.
 */
package com.elbedor.android.lib.common.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elbedor.android.maprenderergl.entities.GeoPoint;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Location and compass on top of the device's LocationManager and rotation sensor. Each new fix
 * goes to the update listeners and out as the local broadcast "location_update".
 */
public class LocationEngine implements LocationListener, SensorEventListener {

    public interface LocationStatusListener {
        void onLocationStatusChanged(int status);
    }

    public interface LocationUpdateListener {
        void onLocationUpdate(GeoPoint position, float accuracyMeters);
        void onCompassUpdate(float headingDegrees);
        void onLocationClear();
        void onCompassClear();
    }

    private static LocationEngine instance;
    private static LocationEngine backgroundInstance;

    private final Context context;
    private final LocationManager locationManager;
    private final SensorManager sensorManager;
    /**
     * CopyOnWriteArraySet lets listeners be added or removed from other threads, or from inside a
     * callback, while iteration runs over a snapshot. Adding the same listener twice has no
     * effect.
     */
    private final Set<LocationStatusListener> statusListeners = new CopyOnWriteArraySet<>();
    private final Set<LocationUpdateListener> updateListeners = new CopyOnWriteArraySet<>();
    /**
     * volatile because getLastLocation and getRecentLocation read it without the lock.
     * refreshLastLocation may write it from any thread.
     */
    private volatile Location lastLocation;
    /**
     * Stays TEMPORARILY_UNAVAILABLE until the first fix is cached.
     */
    private volatile int status = LocationProvider.TEMPORARILY_UNAVAILABLE;
    /**
     * Written only inside the synchronized start and stop.
     */
    private boolean started;

    private LocationEngine(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** One engine per application. */
    public static synchronized LocationEngine getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new LocationEngine(context.getApplicationContext());
        return instance;
    }

    public static synchronized LocationEngine getBackgroundInstance(Context context) {
        if (backgroundInstance == null || backgroundInstance.context != context.getApplicationContext()) backgroundInstance = new LocationEngine(context.getApplicationContext());
        return backgroundInstance;
    }

    public static synchronized void destroyBackgroundLocationEngine() {
        // Stopping before the reference is dropped removes the listener from LocationManager and
        // SensorManager. Otherwise they would keep delivering to the discarded engine.
        if (backgroundInstance != null) backgroundInstance.stop();
        backgroundInstance = null;
    }

    public synchronized void start() {
        // A repeated start returns at once, so providers are never registered twice.
        if (started) return;
        started = true;
        // Seeds the cache from last-known fixes, so a position can exist before the first live
        // update.
        refreshLastLocation(false);
        for (String provider : locationManager.getProviders(true)) {
            try {
                // Each enabled provider is asked for updates at most every 1000 ms with no minimum
                // distance, delivered on the main looper whatever thread called start. Providers
                // enabled later are not registered until the next start, since onProviderEnabled
                // does nothing.
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: this source stays silent
            }
        }
        // With no rotation-vector sensor, or no sensor service, no compass updates ever arrive.
        final Sensor rotation = (sensorManager != null) ? sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
        if (rotation != null) sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void stop() {
        if (!started) return;
        started = false;
        // removeUpdates drops every provider registration made with this listener.
        locationManager.removeUpdates(this);
        if (sensorManager != null) sensorManager.unregisterListener(this);
        // Only compass displays are cleared. The cached location and the status stay as they were.
        for (LocationUpdateListener l : updateListeners) l.onCompassClear();
    }

    public boolean isStarted() {
        return started;
    }

    /** LocationProvider.AVAILABLE once a fix is known. */
    public int getStatus() {
        return status;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /** The last fix if it is at most maxAgeMillis old, else null. */
    public Location getRecentLocation(long maxAgeMillis) {
        final Location l = lastLocation;
        // Compares the wall clock with the fix's timestamp. For example, a fix 30 s old is
        // returned with a limit of 60000 but gives null with 10000.
        return (l != null && System.currentTimeMillis() - l.getTime() <= maxAgeMillis) ? l : null;
    }

    /** Takes the newest last-known fix of the providers into the cache, if newer (or force). */
    public Location refreshLastLocation(boolean force) {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                final Location l = locationManager.getLastKnownLocation(provider);
                // Picks the newest fix by timestamp, not the most accurate one.
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                // no permission: nothing known
            }
        }
        // Without force, an older fix never replaces the cache. With force, the newest last-known
        // fix is adopted even if the cached live fix is newer. The method returns the cache, so
        // without force it may return a fix other than best.
        if (best != null && (force || lastLocation == null || best.getTime() > lastLocation.getTime())) {
            lastLocation = best;
            setStatus(LocationProvider.AVAILABLE);
        }
        return lastLocation;
    }

    public boolean isGpsAvailableButDisabled() {
        return isAvailableButDisabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkServiceAvailableButDisabled() {
        return isAvailableButDisabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isAvailableButDisabled(String provider) {
        // False when the device lacks the provider entirely, so a missing GPS is not reported as
        // switched off.
        return locationManager.getAllProviders().contains(provider) && !locationManager.isProviderEnabled(provider);
    }

    public void registerLocationStatusListener(LocationStatusListener listener) {
        statusListeners.add(listener);
    }

    public void unregisterLocationStatusListener(LocationStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void registerLocationUpdateListener(LocationUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void unregisterLocationUpdateListener(LocationUpdateListener listener) {
        updateListeners.remove(listener);
    }

    private void setStatus(int newStatus) {
        if (status == newStatus) return;
        status = newStatus;
        for (LocationStatusListener l : statusListeners) l.onLocationStatusChanged(newStatus);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix from any provider replaces the cache, whatever its accuracy compared with the
        // previous one.
        lastLocation = location;
        setStatus(LocationProvider.AVAILABLE);
        final GeoPoint position = new GeoPoint(location.getLatitude(), location.getLongitude());
        for (LocationUpdateListener l : updateListeners) l.onLocationUpdate(position, location.getAccuracy());
        // The broadcast carries no extras, so receivers read the position through getLastLocation.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("location_update"));
    }

    @Override
    public void onStatusChanged(String provider, int providerStatus, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /** With no source left the position is unknown. */
    @Override
    public void onProviderDisabled(String provider) {
        // Acts only when no enabled provider remains. Location displays are then cleared, but
        // lastLocation is kept, so getLastLocation still returns the old fix.
        if (locationManager.getProviders(true).isEmpty()) {
            setStatus(LocationProvider.OUT_OF_SERVICE);
            for (LocationUpdateListener l : updateListeners) l.onLocationClear();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float[] rotation = new float[9], orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians from -π to π. Adding 360 before the modulo maps
        // -90° to 270°, giving headings from 0 up to 360.
        final float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        for (LocationUpdateListener l : updateListeners) l.onCompassUpdate(heading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
