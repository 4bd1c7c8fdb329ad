/*
 * Turns fused location fixes from Play services into native engine messages. startLocationUpdates
 * builds a LocationRequest from a LocationConfig, choosing observation-graph or engine settings
 * and the foreground or background variant. It then registers either the broadcast PendingIntent
 * prepared by setReceiverClass or this callback on a private HandlerThread. Each delivered
 * Location becomes a native location data handle in toNativeLocationData, is wrapped by
 * createLocationDataMessage and is sent as LOCATION_UPDATE through the EventController.
 * getLastLocationHandle instead returns one native handle for the last known fix after blocking
 * briefly, and decodeGpsConfig turns Thrift bytes into the LocationConfig these methods take.
 */
package com.dalnelin.engine.driver;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;

import com.dalnelin.engine.EngineNative;
import com.dalnelin.engine.Logger;
import com.dalnelin.engine.configuration.v7_0_0.AndroidLocationRequestPriority;
import com.dalnelin.engine.configuration.v7_0_0.AndroidLocationSettings;
import com.dalnelin.engine.configuration.v7_0_0.AndroidPollingSettings;
import com.dalnelin.engine.configuration.v7_0_0.LocationConfig;
import com.dalnelin.engine.event.EventController;
import com.dalnelin.engine.event.EventType;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.List;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;

public class LocationDriver extends LocationCallback {

    private static final String tag = LocationDriver.class.getName();

    private static final int POLL_RATE_DEFAULT_MS = 1000;

    /**
     * Used for altitude accuracy and fix update count, which Location does not supply; their
     * has-flags are passed as DEFAULT_BOOL_FLAG, which is false.
     */
    private static final double DEFAULT_DOUBLE_VALUE = 0.0;
    private static final int DEFAULT_INT_VALUE = 0;
    private static final boolean DEFAULT_FLAG = false;
    private static final boolean DEFAULT_BOOL_FLAG = DEFAULT_FLAG;
    private static final int LAST_LOCATION_TIMEOUT_MS = 2000;

    private LocationRequest locationRequest;
    private Context context;
    private HandlerThread handlerThread;
    private FusedLocationProviderClient fusedClient;
    private final EventController eventController;
    /**
     * Set by setReceiverClass; when non-null, updates use this broadcast instead of the
     * onLocationResult callback, both when starting and when stopping.
     */
    private PendingIntent pendingIntent = null;
    /**
     * Becomes true after a request is made and false after stopLocationUpdates; a
     * SecurityException during start leaves it as it was.
     */
    private boolean isRunning;

    public LocationDriver(Context context, EventController eventController) {
        this.context = context;
        this.eventController = eventController;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        isRunning = false;
        // Its looper runs onLocationResult when updates use the callback path; it is started here
        // so the looper exists before any request.
        this.handlerThread = new HandlerThread(LocationDriver.class.getName());
        handlerThread.start();
    }

    private static native long createNativeLocationData(double time,
                                                        double systemTime,
                                                        double coordLat,
                                                        double coordLong,
                                                        double horizontalAccuracy,
                                                        double altitude,
                                                        double altitudeAccuracy,
                                                        float heading,
                                                        float speed,
                                                        int fixUpdateCount,
                                                        boolean hasHorizontalAccuracy,
                                                        boolean hasAltitude,
                                                        boolean hasAltitudeAccuracy,
                                                        boolean hasHeading,
                                                        boolean hasSpeed,
                                                        boolean hasFixUpdateCount);

    /**
     * Any priority without a case here maps to PRIORITY_NO_POWER.
     */
    private static int toPriorityValue(AndroidLocationRequestPriority priority) {
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case PRIORITY_BALANCED_POWER_ACCURACY:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            case PRIORITY_LOW_POWER:
                return LocationRequest.PRIORITY_LOW_POWER;
            default:
                return LocationRequest.PRIORITY_NO_POWER;
        }
    }

    public static long toNativeLocationData(final Location location) {
        // Times go to native code as seconds, so a fix time of 1,500 ms becomes 1.5; systemTime is
        // the wall clock at conversion, not at the fix.
        final double time = location.getTime() / 1000.0;
        final double systemTime = System.currentTimeMillis() / 1000.0;
        // Bearing is passed as the heading, and each has-flag mirrors the matching Location check,
        // so a real zero accuracy, altitude, bearing or speed is distinguishable from a missing
        // one.
        return createNativeLocationData(
                time,
                systemTime,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getAltitude(),
                DEFAULT_DOUBLE_VALUE,
                location.getBearing(),
                location.getSpeed(),
                DEFAULT_INT_VALUE,
                location.hasAccuracy(),
                location.hasAltitude(),
                DEFAULT_BOOL_FLAG,
                location.hasBearing(),
                location.hasSpeed(),
                DEFAULT_BOOL_FLAG);
    }

    private static LocationRequest buildLocationRequest(AndroidPollingSettings config) {
        int priority = toPriorityValue(config.getPriority());
        // Config values are in seconds; for example, pollRateSeconds 30 and maxUpdateRateSeconds 5
        // give an interval of 30,000 ms and a fastest interval of 5,000 ms.
        int interval = config.getPollRateSeconds() * 1000;
        int minInterval = config.getMaxUpdateRateSeconds() * 1000;
        float smallestDisplacement = config.getMinLocationDeltaMeters();

        LocationRequest request = LocationRequest.create()
                .setPriority(priority)
                .setInterval(interval)
                .setSmallestDisplacement(smallestDisplacement)
                .setFastestInterval(minInterval);
        Logger.info(tag, "location config updateConfig: prio " + priority + " interval "
                + interval
                + " min int " + minInterval + " displacement " + smallestDisplacement);
        return request;
    }

    private LocationRequest createLocationRequest(LocationConfig config, boolean inBackground) {
        AndroidPollingSettings gpsConfig;
        // The native engine decides which settings block applies: observation-graph settings when
        // isFactualObservationGraph is true and engine settings otherwise, each with foreground
        // and background variants.
        if (EngineNative.isFactualObservationGraph()) {
            AndroidLocationSettings ogSettings = config.getAndroidLocationConfig().getOgSettings();
            gpsConfig = inBackground ?
                    ogSettings.getBackgroundSettings() :
                    ogSettings.getForegroundSettings();
        } else {
            AndroidLocationSettings engineSettings =
                    config.getAndroidLocationConfig().getEngineSettings();
            gpsConfig = inBackground ?
                    engineSettings.getBackgroundSettings() :
                    engineSettings.getForegroundSettings();
        }

        return buildLocationRequest(gpsConfig);
    }

    public static native long createLocationDataMessage(long nativeLocationData);

    public void sendLocation(final Location location) {
        Logger.info(tag, "Location: " + location.toString());
        final long nativeLocationData = toNativeLocationData(location);
        // This takes two native steps: the location data handle is wrapped into a message handle,
        // and the EventController sends the message handle as LOCATION_UPDATE.
        long messageHandle = createLocationDataMessage(nativeLocationData);
        eventController.sendNativeMessage(EventType.LOCATION_UPDATE.getValue(), messageHandle);
    }

    public void handleLocationResult(LocationResult result) {
        final List<Location> locations = result.getLocations();
        Logger.info(tag, "received LocationResult with " + locations.size() + " locations");
        // Sends one message per location, in list order; an empty result sends nothing.
        for (final Location location : locations) {
            sendLocation(location);
        }
    }

    public void setReceiverClass(final Class receiver) {
        Intent intent = new Intent(context, receiver);
        // The action tags broadcasts from this PendingIntent, and request code 0 with
        // FLAG_UPDATE_CURRENT reuses a matching intent for the same receiver rather than creating
        // another.
        intent.setAction("com.dalnelin.engine.LOCATION_UPDATE");
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public FusedLocationProviderClient getFusedClient() {
        return fusedClient;
    }

    public long getRequestInterval() {
        // Valid only after startLocationUpdates has assigned locationRequest; before that the
        // field is null.
        return locationRequest.getInterval();
    }

    public LocationConfig decodeGpsConfig(byte[] data) {
        LocationConfig config = new LocationConfig();
        // The input must be Thrift compact-protocol bytes, and any TException yields null rather
        // than a partly filled config.
        TDeserializer deserializer = new TDeserializer(new TCompactProtocol.Factory());
        try {
            deserializer.deserialize(config, data);
        } catch (TException e) {
            config = null;
        }
        return config;
    }

    private long getLocationFromTask(Task task) {
        // 0 stands for no location; a non-null result yields a native location data handle, not a
        // wrapped message of the kind sendLocation sends.
        long locationHandle = 0L;
        Location location = (Location) task.getResult();
        if (location != null) {
            Logger.info(tag, "received successful on-demand location: " + location.toString());
            long nativeLocationData = toNativeLocationData(location);
            locationHandle = nativeLocationData;
        }
        return locationHandle;
    }

    public long getLastLocationHandle() {
        if (hasLocationPermission()) {
            try {
                Task task = fusedClient.getLastLocation();
                // Holding the task's monitor is required to call wait on it. A task that has
                // already succeeded returns at once. Otherwise the thread sleeps for up to
                // LAST_LOCATION_TIMEOUT_MS unless that monitor is notified or the thread is
                // interrupted, and then checks once more.
                synchronized (task) {
                    if (task.isSuccessful()) {
                        return getLocationFromTask(task);
                    }
                    try {
                        // try for about 2 seconds
                        task.wait(LAST_LOCATION_TIMEOUT_MS);
                        if (task.isSuccessful()) {
                            return getLocationFromTask(task);
                        }
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            } catch (SecurityException e) {
                Logger.error(tag, "Can't get location, no permissions");
            }
        }
        // Reached when permission is missing, the task did not succeed in time, the wait was
        // interrupted or a SecurityException was thrown.
        return 0L;
    }

    public boolean hasLocationPermission() {
        // Either coarse or fine location permission is enough.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationResult(final LocationResult locationResult) {
        Logger.info(tag, "Location callback called with location result: " +
                locationResult.toString());
        // Runs on the HandlerThread's looper when updates were requested with this callback.
        handleLocationResult(locationResult);
    }

    public void restartLocationUpdates(final LocationConfig updateConfig, final boolean inBackground) {
        // Stopping first removes the old registration, so the new request replaces it rather than
        // adding a second one.
        stopLocationUpdates();
        startLocationUpdates(updateConfig, inBackground);
    }

    public void startLocationUpdates(final LocationConfig updateConfig, final boolean inBackground) {
        // Assigned before the request is made, so getRequestInterval reflects the new config even
        // if the request then throws.
        locationRequest = createLocationRequest(updateConfig, inBackground);
        try {
            if (pendingIntent != null) {
                fusedClient.requestLocationUpdates(locationRequest, pendingIntent);
            } else {
                fusedClient.requestLocationUpdates(locationRequest, this, handlerThread.getLooper());
            }
            isRunning = true;
            Logger.info(tag, "request location updates started");
        } catch (SecurityException ex) {
            Logger.error(tag, "failed to request location updates");
        }
    }

    public void stopLocationUpdates() {
        // Chooses its path from the current pendingIntent, so it matches the registration only if
        // setReceiverClass was not called after start.
        if (pendingIntent != null) {
            fusedClient.removeLocationUpdates(pendingIntent);
        } else {
            fusedClient.removeLocationUpdates(this);
        }
        isRunning = false;
    }
}
