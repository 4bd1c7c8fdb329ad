/*
 * Registers circular regions with the Google Play services geofencing API for two purposes: dwell
 * regions around the loaded map areas (or only the guide app's own map), and one exit region
 * around the user's latest location for background tracking. Work is wrapped in Runnables and
 * queued; queuing connects the shared API client, onConnected drains the queue on a pool thread,
 * and the client disconnects once the queue runs dry, so it stays connected only while work is
 * pending. Tracking regions are sized from speed by linear interpolation, saved in preferences,
 * and paired with a wakeup alarm for expiry.
 */
package com.elbedor.android.lib.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.RuntimePermissionHelper;
import com.elbedor.android.lib.common.helpers.TrackingHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.poi.GeoPoint;
import com.elbedor.android.lib.service.GeofenceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This class manages registration of {@link com.google.android.gms.location.Geofence} requests, both for discovering
 * maps close to the user's current location and for background location tracking.
 * <p/>
 * The class itself won't do any heavy lifting and leave it up to the Google GeofencingApi for the most part.
 */
public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    /**
     * Process-wide instance created by getInstance on first use; later calls ignore their context
     * argument.
     */
    private static GeofenceManager instance = null;

    final private GoogleApiClient googleApiClient;

    /**
     * A new tracking region expires after this multiple of its desired interval, e.g. 1.5 × 851 s
     * = 1276.5, truncated to 1276 s.
     */
    public static final double LOCATION_TRACKING_GEOFENCE_EXPIRATION_DURATION_FACTOR = 1.5;

    /**
     * Upper speed bound, in meters per second since radius = speed × interval in seconds; here the
     * interpolated interval reaches 5400 s and the radius about 185.19 × 5400 ≈ 1,000,000 m, equal
     * to LOCATION_TRACKING_GEOFENCE_RADIUS_MAX.
     */
    public static final float LOCATION_TRACKING_GEOFENCE_SPEED_MAX = 185.18518518518518518518518518519f;
    /**
     * 90 minutes in seconds, the interval reached at the top speed.
     */
    public static final long LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MAX = 90*60;

    /**
     * Lower interpolation anchor: at one third of a meter per second the desired interval is
     * exactly 600 s, and slower speeds extrapolate below 600.
     */
    public static final float LOCATION_TRACKING_GEOFENCE_SPEED_MIN = 0.33333333333333333333333333333333f;
    public static final long LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MIN = 600;

    /**
     * One day in seconds, used as expiry whenever the interpolated interval falls below 600 s.
     */
    public static final long LOCATION_TRACKING_GEOFENCE_MAX_TIMEOUT = 86400;

    /**
     * Delivers discover dwell transitions to GeofenceService; created for every instance.
     */
    private final PendingIntent discoverGeofencePendingIntent;
    /**
     * The two tracking intents and alarmManager exist only if tracking was enabled when the
     * singleton was built; the fields are final, so enabling tracking later does not create them
     * in this process.
     */
    private final PendingIntent locationTrackingGeofencePendingIntent;
    private final PendingIntent locationTrackingGeofenceExpiredPendingIntent;
    private final PreferenceHelper preferenceHelper;
    private final AlarmManager alarmManager;

    /**
     * The minimum is the floor for new tracking regions; the maximum equals the radius produced at
     * the capped speed.
     */
    public static final float LOCATION_TRACKING_GEOFENCE_RADIUS_MAX = 1000000;
    public static final float LOCATION_TRACKING_GEOFENCE_RADIUS_MIN = 200;

    /**
     * The first caller's context decides which application context and tracking setup the
     * singleton keeps.
     */
    public static GeofenceManager getInstance(final Context appContext) {
        if (instance == null) {
            instance = new GeofenceManager(appContext);
        }

        return instance;
    }

    private final Context ctx;
    /**
     * Tasks waiting for a connected client; read and written only under the instance lock.
     */
    private final Queue<Runnable> taskQueue;

    private GeofenceManager(final Context appContext) {
        // Holds the application context so the long-lived singleton keeps no reference to an
        // activity.
        ctx = appContext.getApplicationContext();
        googleApiClient = new GoogleApiClient.Builder(appContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        final Intent intentDiscover = new Intent(appContext, GeofenceService.class);
        intentDiscover.setAction(GeofenceService.ACTION_DISCOVER_GEOFENCE);
        // All three service intents share request code 0 but carry different actions, so the
        // system treats them as separate PendingIntents; FLAG_UPDATE_CURRENT refreshes an existing
        // one.
        discoverGeofencePendingIntent = PendingIntent
                .getService(appContext, 0, intentDiscover, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        preferenceHelper = PreferenceHelper.getInstance(appContext);
        // Tracking pieces are built only when preferences are available and tracking is enabled at
        // this moment; restoreLocationTrackingGeofence returns early while any of them is null.
        if (preferenceHelper != null && TrackingManager.getInstance().isLocationTrackingEnabled()) {
            alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

            final Intent intentTracking = new Intent(appContext, GeofenceService.class);
            intentTracking.setAction(GeofenceService.ACTION_LOCATION_TRACKING_GEOFENCE);
            locationTrackingGeofencePendingIntent = PendingIntent
                    .getService(appContext, 0, intentTracking, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            final Intent intentTrackingTimeout = new Intent(appContext, GeofenceService.class);
            intentTrackingTimeout.setAction(GeofenceService.ACTION_LOCATION_TRACKING_GEOFENCE_TIMEOUT);
            // Immutable, unlike the two intents handed to the geofencing API, which location
            // services fill with transition data.
            locationTrackingGeofenceExpiredPendingIntent = PendingIntent
                    .getService(appContext, 0, intentTrackingTimeout, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmManager = null;
            locationTrackingGeofencePendingIntent = null;
            locationTrackingGeofenceExpiredPendingIntent = null;
        }

        taskQueue = new LinkedList<>();
    }

    /**
     * Called only from the drain loop in onConnected. Returns null, ending that loop, when the
     * client is not connected; when connected but the queue is empty it disconnects, so the next
     * push has to connect again.
     */
    private Runnable popTaskFromQueue() {
        if (googleApiClient == null) {
            return null;
        }

        // Polling and disconnecting under the same lock as pushTaskToQueue means a task cannot
        // slip in between an empty poll and the disconnect and then be left without a connect.
        synchronized (this) {
            if (googleApiClient.isConnected()) {
                Runnable task = taskQueue.poll();
                if (task == null) {
                    googleApiClient.disconnect();
                }
                return task;
            } else {
                return null;
            }
        }
    }

    /**
     * Null tasks are ignored. Connects only if the client is neither connecting nor connected;
     * otherwise the task waits for the drain that onConnected runs.
     */
    private void pushTaskToQueue(final Runnable task) {
        if (googleApiClient == null || task == null) {
            return;
        }

        synchronized (this) {
            taskQueue.add(task);
            if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The queue is drained off the callback thread, and the loop keeps pulling until
        // popTaskFromQueue returns null.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                while ((task = popTaskFromQueue()) != null) {
                    try {
                        // A failing task is logged and skipped so later tasks still run.
                        task.run();
                    } catch (Throwable throwable) {
                        Logger.e("GeofenceManager.onConnected", throwable);
                    }
                }
            }
        });
    }

    /**
     * Nothing happens here; unfinished tasks stay queued until the next onConnected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Queued tasks are kept, and the next push, finding the client disconnected, starts a new
        // connection attempt.
        TrackingManager.getInstance().tagEventWithTarget(TrackingManager.TrackingTarget.HUB_ONLY.getMask(),
                "Location_Tracking_failed",
                "failure_cause",
                "Google_API_error",
                "Google_API_error_code",
                String.valueOf(connectionResult.getErrorCode()));
    }

    /******************************************************************************************
     **                                  Discover Geofences                                  **
     ******************************************************************************************/

    public void addDiscoverGeofences() {

        pushTaskToQueue(new Runnable() {
            @Override
            public void run() {
                // Devices without discover support register nothing; the check runs inside the
                // task, after the client connected.
                if (!DeviceHelper.supportsDiscover()) {
                    return;
                }

                final List<Geofence> geofenceList = new ArrayList<>();
                final Collection<ElbedorGeofence> elbedorGeofenceList;
                if (ElbedorBuildConfig.isGuideApp()) {
                    // guide apps only register the geofence of their bundled map
                    elbedorGeofenceList = new ArrayList<>(1);
                    final ElbedorGeofence guideGeofence = ElbedorGeofence.getGeofence(ElbedorBuildConfig.getGuideBundledMapId());
                    // A bundled map id missing from the asset leaves the list empty.
                    if (guideGeofence != null) {
                        elbedorGeofenceList.add(guideGeofence);
                    }
                } else {
                    elbedorGeofenceList = ElbedorGeofence.getGeoFences();
                }
                for (final ElbedorGeofence gf : elbedorGeofenceList) {
                    // The request id is the map id as text; each region fires after the user stays
                    // inside for 180000 ms, three minutes, and never expires.
                    final Geofence geofence = new Geofence.Builder()
                            .setRequestId(getDiscoverGeofenceRequestId(gf.getMapId()))
                            .setCircularRegion(gf.getCenter().getLatitude(), gf.getCenter().getLongitude(), gf.getRadius())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setLoiteringDelay(180000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                            .build();
                    geofenceList.add(geofence);
                }
                // Without location permission the list is built, but nothing is registered and no
                // event is reported.
                if (RuntimePermissionHelper.isLocationPermissionEnabled(ctx)) {
                    try {
                        // The DWELL initial trigger also counts a user who is already inside at
                        // registration, once the loitering delay has passed. The result goes to
                        // onResult, and a SecurityException is swallowed.
                        LocationServices.GeofencingApi.addGeofences(googleApiClient,
                                new GeofencingRequest.Builder().setInitialTrigger(Geofence.GEOFENCE_TRANSITION_DWELL).addGeofences(geofenceList).build(),
                                discoverGeofencePendingIntent).setResultCallback(GeofenceManager.this);
                    } catch (SecurityException se) {

                    }
                }
            }
        });

    }

    /******************************************************************************************
     **                          Location Tracking Geofences                                 **
     ******************************************************************************************/

    public void addLocationTrackingGeofence() {
        // Restores the region saved by the last registration, if any, so it can be registered
        // again with its remaining time; with nothing saved, speed 0 yields a new 200 m region.
        BackgroundTrackingGeofence backgroundTrackingGeofence = null;
        if (preferenceHelper != null) {
            backgroundTrackingGeofence = preferenceHelper.getLastBackgroundTrackingGeofence();
            if (backgroundTrackingGeofence != null) {
                Logger.v("GeofenceManager.restoreLocationTrackingGeofence", "Restored from preferences: {center: {lat: " + backgroundTrackingGeofence.getCenter().getLatitude() + ", lng: " + backgroundTrackingGeofence.getCenter().getLongitude() + "}, radius: " + backgroundTrackingGeofence.getRadius() + "}");
            }
        }
        restoreLocationTrackingGeofence(0, backgroundTrackingGeofence, null);
    }

    /**
     * Always builds a new region from this speed and location, since no saved region is passed.
     */
    public void addLocationTrackingGeofence(final float speed, final Location location) {
        restoreLocationTrackingGeofence(speed, null, location);
    }

    /**
     * Re-registers the saved region or, when it is null, builds one from speed and the freshest
     * location; it then registers and stores it and arms the expiry alarm. It runs only once the
     * client is connected.
     */
    public void restoreLocationTrackingGeofence(final float speed, final BackgroundTrackingGeofence savedBackgroundTrackingGeofence, final Location lastLocation) {
        pushTaskToQueue(new Runnable() {
            @Override
            public void run() {
                if (preferenceHelper == null || alarmManager == null || locationTrackingGeofencePendingIntent == null || locationTrackingGeofenceExpiredPendingIntent == null) {
                    return;
                }
                BackgroundTrackingGeofence backgroundTrackingGeofence = savedBackgroundTrackingGeofence;
                if (RuntimePermissionHelper.isLocationPermissionEnabled(ctx)) {
                    try {
                        if (backgroundTrackingGeofence == null) {


                            // Only the top is capped; a negative speed gives an interval below 600
                            // s and a negative radius, which the floor lifts to 200 m. Speed 10
                            // gives interval 851 s, radius 8510 m and expiry 1276 s; speed 0 gives
                            // 591 s, so radius 0 becomes 200 m and expiry falls back to 86400 s.
                            final float cappedSpeed = Math.min(speed, LOCATION_TRACKING_GEOFENCE_SPEED_MAX);
                            final float sanitizedRadius = Math.max(getTrackingGeofenceRadiusForSpeed(cappedSpeed), LOCATION_TRACKING_GEOFENCE_RADIUS_MIN);

                            final long desiredInterval = getDesiredIntervalForSpeed(cappedSpeed);
                            // intervals below the minimum fall back to the maximum timeout
                            final long expirationDuration;
                            if (desiredInterval < LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MIN) {
                                expirationDuration = LOCATION_TRACKING_GEOFENCE_MAX_TIMEOUT;
                            } else {
                                expirationDuration = (long) (LOCATION_TRACKING_GEOFENCE_EXPIRATION_DURATION_FACTOR * desiredInterval);
                            }

                            // The fused provider's cached fix is preferred and the location passed
                            // in is only the fallback; with neither, the branch below reports a
                            // missing location.
                            Location recentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            if (recentLocation == null) {
                                recentLocation = lastLocation;
                            }
                            if (recentLocation != null) {
                                // Stores the start time in wall-clock milliseconds and the expiry
                                // converted from seconds to milliseconds.
                                backgroundTrackingGeofence = new BackgroundTrackingGeofence(new GeoPoint(recentLocation), sanitizedRadius, System.currentTimeMillis(), expirationDuration * 1000);

                                Logger.i("GeofenceManager.restoreLocationTrackingGeofence", "Creating new Geofence for recentLocation=(" + recentLocation.getLatitude() + "," + recentLocation.getLongitude() + "), sanitizedRadius=" + sanitizedRadius + ", desiredInterval=" + desiredInterval + ", expirationDuration=" + expirationDuration);

                                // Tracks the fix only if it is newer than the last tracked one, so
                                // re-registering with the same cached fix does not record it
                                // twice; the region is built either way.
                                if (recentLocation.getTime() > preferenceHelper.getTimeOfLastLocationEvent()) {
                                    Logger.i("GeofenceManager.restoreLocationTrackingGeofence", "Storing event: location = " + recentLocation);
                                    TrackingHelper.trackLocation(recentLocation);
                                    preferenceHelper.setLocationEventTracked(System.currentTimeMillis(), recentLocation.getTime());
                                    TrackingManager.getInstance().tagEventWithTarget(TrackingManager.TrackingTarget.HUB_ONLY.getMask(), "Location_tracking_tracked_point");
                                } else {
                                    Logger.i("GeofenceManager.restoreLocationTrackingGeofence", "Couldn't create BackgroundTrackingGeofence, no location!");
                                }
                            }
                        }

                        if (backgroundTrackingGeofence != null) {

                            // A region with no time left is neither registered nor saved again.
                            long durationUntilExpiration = backgroundTrackingGeofence.getRemainingExpirationDuration();
                            if (durationUntilExpiration > 0) {
                                // The fixed request id makes each registration replace the
                                // previous tracking region; the EXIT initial trigger fires at once
                                // if the device is already outside.
                                final Geofence geofence = new Geofence.Builder()
                                        .setRequestId(getLocationTrackingGeofenceRequestId())
                                        .setCircularRegion(backgroundTrackingGeofence.getCenter()
                                                .getLatitude(), backgroundTrackingGeofence.getCenter().getLongitude(), backgroundTrackingGeofence.getRadius())
                                        .setExpirationDuration(durationUntilExpiration)
                                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                                        .build();
                                LocationServices.GeofencingApi.addGeofences(googleApiClient,
                                        new GeofencingRequest.Builder().setInitialTrigger(Geofence.GEOFENCE_TRANSITION_EXIT).addGeofence(geofence).build(),
                                        locationTrackingGeofencePendingIntent).setResultCallback(GeofenceManager.this);
                                Logger.v("GeofenceManager.restoreLocationTrackingGeofence", "{center: {lat: " + backgroundTrackingGeofence.getCenter().getLatitude() + ", lng: " + backgroundTrackingGeofence.getCenter().getLongitude() + "}, radius: " + backgroundTrackingGeofence.getRadius() + "}");
                                // Saved only after registering, so addLocationTrackingGeofence()
                                // can restore it later.
                                preferenceHelper.setLastBackgroundTrackingGeofence(backgroundTrackingGeofence);
                            }

                            Logger.i("GeofenceManager.restoreLocationTrackingGeofence", "Adding expiry alarm to fire at " + new Date(System.currentTimeMillis() + backgroundTrackingGeofence.getRemainingExpirationDuration()));
                            // Cancelling first keeps a single pending expiry alarm. The alarm is
                            // set even when the region was not registered; with no time left its
                            // trigger time is now or earlier, so it goes off right away. Elapsed
                            // realtime keeps wall-clock changes from moving it.
                            alarmManager.cancel(locationTrackingGeofenceExpiredPendingIntent);
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backgroundTrackingGeofence.getRemainingExpirationDuration(), locationTrackingGeofenceExpiredPendingIntent);

                        } else {
                            // Reached only when no region could be built: nothing saved and no
                            // location. Each provider state stays NO if reading it throws.
                            boolean gpsEnabled = false;
                            boolean networkEnabled = false;
                            final LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager != null) {
                                try {
                                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                } catch (Throwable ignore) {
                                }
                                try {
                                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                } catch (Throwable ignore) {
                                }
                            }
                            TrackingManager.getInstance().tagEventWithTarget(TrackingManager.TrackingTarget.HUB_ONLY.getMask(),
                                    "Location_Tracking_failed",
                                    "failure_cause",
                                    "Location_missing",
                                    "Network_provider_enabled",
                                    networkEnabled ? "YES" : "NO",
                                    "Gps_provider_enabled",
                                    gpsEnabled ? "YES" : "NO");
                        }
                    } catch (SecurityException se) {

                    }
                } else {
                    // Missing permission is reported once per queued task, and nothing is
                    // registered.
                    TrackingManager.getInstance().tagEventWithTarget(TrackingManager.TrackingTarget.HUB_ONLY.getMask(),
                            "Location_Tracking_failed",
                            "failure_cause",
                            "Location_Permission_denied");
                }
            }
        });
    }

    /**
     * Receives results of both discover and tracking registrations; only failures produce an
     * event, carrying the status code.
     */
    @Override
    public void onResult(Status status) {
        if (!status.isSuccess()) {
            TrackingManager.getInstance().tagEventWithTarget(TrackingManager.TrackingTarget.HUB_ONLY.getMask(),
                    "Location_Tracking_failed",
                    "failure_cause",
                    "Geofence_error",
                    "Geofence_status_code",
                    String.valueOf(status.getStatusCode()));
        }
    }

    /**
     * Map id 42 becomes request id "42".
     */
    public static String getDiscoverGeofenceRequestId(int mapId) {
        return String.valueOf(mapId);
    }

    /**
     * Radius in meters as speed times the desired interval in seconds; speed 10 gives 10 × 851 =
     * 8510.
     */
    public static float getTrackingGeofenceRadiusForSpeed(final float speed) {
        return speed * getDesiredIntervalForSpeed(speed);
    }

    /**
     * Linear interpolation through (1/3, 600 s) and (185.19, 5400 s), a slope of about 25.97 s per
     * unit of speed, truncated toward zero by the cast; speed 10 gives 600 + 9.67 × 25.97 ≈ 851.
     */
    public static long getDesiredIntervalForSpeed(final float speed) {
        return (long) (
                        LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MIN + (speed - LOCATION_TRACKING_GEOFENCE_SPEED_MIN)
                                * ((LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MAX - LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MIN)
                                / (LOCATION_TRACKING_GEOFENCE_SPEED_MAX - LOCATION_TRACKING_GEOFENCE_SPEED_MIN)));
    }

    /**
     * Every tracking registration uses this one id, so at most one tracking region is registered
     * at a time.
     */
    public static String getLocationTrackingGeofenceRequestId() {
        return "location_tracking";
    }
}
