/*
 * Handles geofence intents on a background worker, in two families: discover events and
 * background-tracking events. A discover dwell event, or a retry carrying a stored map id,
 * resolves to an ElbedorGeofence. The device's last location is then checked to be inside that
 * geofence before the hub is told it is on location. On success a notification is shown and the
 * tag id is recorded. On failure the map id is stored as delayed. A tracking exit estimates speed
 * from the last stored tracking fence and registers a new fence through GeofenceManager. A
 * tracking timeout registers a default fence.
 */
package com.elbedor.android.lib.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.common.userproperties.UserPropertyManager;
import com.elbedor.android.lib.geofence.BackgroundTrackingGeofence;
import com.elbedor.android.lib.geofence.GeofenceManager;
import com.elbedor.android.lib.geofence.ElbedorGeofence;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.hub.requests.IAmOnLocationRequest;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;
import com.elbedor.android.lib.notifications.NotificationManager;
import com.elbedor.android.lib.poi.GeoPoint;
import com.elbedor.android.lib.ui.activities.AppLaunchActivity;
import com.elbedor.android.lib.ui.activities.DiscoverActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IntentService hands each started intent to onHandleIntent one at a time on its worker thread, so
 * the preference reads and writes below never interleave within this service.
 */
public class GeofenceService extends IntentService {
    /**
     * The four action strings are the only values the switch in onHandleIntent acts on; any other
     * action is ignored.
     */
    public static final String ACTION_DISCOVER_GEOFENCE = "geofence";
    public static final String ACTION_DISCOVER_GEOFENCE_RETRY = "geofence_retry";
    public static final String ACTION_LOCATION_TRACKING_GEOFENCE = "location_tracking_geofence";
    public static final String ACTION_LOCATION_TRACKING_GEOFENCE_TIMEOUT = "location_tracking_geofence_timeout";

    /**
     * Carries the map id for ACTION_DISCOVER_GEOFENCE_RETRY; a missing extra is read as 0.
     */
    public static final String EXTRA_GEOFENCE_MAPID = "delayed_geofence_mapid";

    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the handlers can use it
     * without a null check.
     */
    private PreferenceHelper mPreferenceHelper;

    public GeofenceService() {
        // The name is passed to IntentService, which uses it to name its worker thread.
        super("GeofenceService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferenceHelper = PreferenceHelper.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without an action there is nothing to dispatch, so the intent is dropped.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_DISCOVER_GEOFENCE:
                // This check comes before the event is read, so on devices without Discover no
                // geofence is ever marked as visited.
                if (!DeviceHelper.supportsDiscover()) {
                    Logger.i("GeofenceService.onHandleIntent", "skipping Geofence because device doesn't support Discover");
                    return;
                }
                final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                // An error event is only logged; the visited list and the hub are left untouched.
                if (event.hasError()) {
                    Logger.e("GeofenceService.onHandleIntent", "Couldn't read GeofencingEvent from Intent: "+event.getErrorCode());
                }
                else if(event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {

                    // Only dwell transitions reach this point. Visited map ids are kept as one
                    // comma-joined preference string; when split yields null, the list starts
                    // empty.
                    List<String> visitedGeofenceMapIds = StringHelper.split(mPreferenceHelper.getBeenGeofencePlaces(), ",");
                    if (visitedGeofenceMapIds == null) {
                        visitedGeofenceMapIds = new ArrayList<>();
                    }

                    List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
                    // At most one geofence is handled per event. The first triggering id not yet
                    // visited is handled, and then the loop breaks. For example, with the visited
                    // list [3, 12] and triggering ids 12 and 7, id 12 is skipped, 7 is handled,
                    // and "3,12,7" is stored.
                    for (Geofence triggeringGeofence : triggeringGeofences) {
                        Logger.v("GeofenceService.onHandleIntent", "Triggering Geofence: " + triggeringGeofence);
                        String requestId = triggeringGeofence.getRequestId();
                        if (!visitedGeofenceMapIds.contains(requestId)) {
                            visitedGeofenceMapIds.add(requestId);
                            // The id is saved before handleGeofence runs, so it stays visited even
                            // if that call then skips it because the device is outside or no
                            // geofence exists, or the hub call fails.
                            mPreferenceHelper.setBeenGeofencePlaces(StringHelper.implode(visitedGeofenceMapIds, ","));

                            // Request ids must be decimal map ids, or Integer.valueOf throws
                            // NumberFormatException.
                            handleGeofence(Integer.valueOf(requestId));
                            break;
                        } else {
                            Logger.v("GeofenceService.onHandleIntent", "Skipping Geofence because it's already marked as visited");
                        }
                    }
                }
                break;

            case ACTION_LOCATION_TRACKING_GEOFENCE_TIMEOUT:
                Logger.v("GeofenceService.onHandleIntent", "Timeout");
                // A speed of 0 with no location stands for the default fence, as the debug text
                // below reports.
                GeofenceManager.getInstance(this).addLocationTrackingGeofence(0, null);
                sendDebugLocalNotification(this, "Background Tracking: Fence Timeout", "=> default fence (r="+ UnitHelper.getFormattedDistance(this, GeofenceManager.LOCATION_TRACKING_GEOFENCE_RADIUS_MIN)+",t="+UnitHelper.getFormattedDuration(GeofenceManager.LOCATION_TRACKING_GEOFENCE_MAX_TIMEOUT)+")");
                break;

            case ACTION_LOCATION_TRACKING_GEOFENCE:

                final GeofencingEvent trackingEvent = GeofencingEvent.fromIntent(intent);
                if (trackingEvent.hasError()) {
                    String msg = "Couldn't read GeofencingEvent from Intent: " + trackingEvent.getErrorCode();
                    Logger.e("GeofenceService.onHandleIntent", msg);
                    // The error code goes to hub-only tracking, so the failure is recorded even
                    // though no fence is replaced here.
                    TrackingManager.getInstance().tagEventWithTarget(TrackingManager.TrackingTarget.HUB_ONLY.getMask(), "Location_Tracking_failed", "failure_cause", "Geofence_error_via_intent", "Geofence_status_code", String.valueOf(trackingEvent.getErrorCode()));
                    sendDebugLocalNotification(this, "Background Tracking", "GeofencingEvent hasError");
                }
                else if(trackingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {

                    // Only exit transitions are handled. The triggering location may be null, and
                    // that case falls back to the default fence.
                    Location location = trackingEvent.getTriggeringLocation();

                    // The stored fence supplies the previous center and timestamp that the speed
                    // estimate needs.
                    BackgroundTrackingGeofence lastGeofence = mPreferenceHelper.getLastBackgroundTrackingGeofence();
                    if (lastGeofence != null) {
                        if (location != null) {

                            List<Geofence> triggeringGeofences = trackingEvent.getTriggeringGeofences();
                            for (Geofence triggeringGeofence : triggeringGeofences) {
                                // Only the fence whose request id matches the fixed tracking id is
                                // used. When none matches, the loop ends and execution reaches the
                                // default fence at the end of this branch.
                                if (GeofenceManager.getLocationTrackingGeofenceRequestId().equals(triggeringGeofence.getRequestId())) {
                                    // Elapsed time is in whole seconds, at least one, so speed comes out in m/s.
                                    // For example, 500 m in 100 s gives 5 m/s, shown as 18.00 km/h
                                    // (times 3.6).
                                    long interval = Math.max((System.currentTimeMillis() - lastGeofence.getTime()) / 1000, 1L);
                                    // The straight-line distance from the previous fence center to
                                    // the exit point.
                                    double distance = lastGeofence.getCenter().distanceToMeters(new GeoPoint(location));
                                    Logger.v("GeofenceService.onHandleIntent", "left at {lat: "+location.getLatitude()+", lng: "+ location.getLongitude()+"}");
                                    float speed = (float)(distance / interval);
                                    // The new fence is placed at the exit location and sized from
                                    // the estimated speed.
                                    GeofenceManager.getInstance(this).addLocationTrackingGeofence(speed, location);

                                    // The radius and nextInterval are computed here only for the
                                    // debug text, and the radius is floored at the minimum.
                                    float radius = Math.max(GeofenceManager.getTrackingGeofenceRadiusForSpeed(speed), GeofenceManager.LOCATION_TRACKING_GEOFENCE_RADIUS_MIN);
                                    long nextInterval = GeofenceManager.getDesiredIntervalForSpeed(speed);
                                    // An interval below the minimum is shown as the maximum
                                    // timeout. Any other interval is scaled by the expiration
                                    // factor.
                                    nextInterval = (nextInterval < GeofenceManager.LOCATION_TRACKING_GEOFENCE_DESIRED_INTERVAL_MIN)? GeofenceManager.LOCATION_TRACKING_GEOFENCE_MAX_TIMEOUT : (long)(nextInterval*GeofenceManager.LOCATION_TRACKING_GEOFENCE_EXPIRATION_DURATION_FACTOR);
                                    sendDebugLocalNotification(this, "Background Tracking: Fence Exit", "v="+String.format(Locale.US, "%.2f", (speed*3.6f))+"km/h => (r="+ UnitHelper.getFormattedDistance(this, radius)+",t="+UnitHelper.getFormattedDuration(nextInterval)+")");
                                    // Returning here skips the default-fence registration below.
                                    return;

                                }
                            }
                        } else {
                            sendDebugLocalNotification(this, "Background Tracking: Fence Exit", "no triggering location, => default fence (r="+ UnitHelper.getFormattedDistance(this, GeofenceManager.LOCATION_TRACKING_GEOFENCE_RADIUS_MIN)+",t="+UnitHelper.getFormattedDuration(GeofenceManager.LOCATION_TRACKING_GEOFENCE_MAX_TIMEOUT)+")");
                        }
                    } else {
                        sendDebugLocalNotification(this, "Background Tracking: Fence Exit", "no old geofence => default fence (r="+ UnitHelper.getFormattedDistance(this, GeofenceManager.LOCATION_TRACKING_GEOFENCE_RADIUS_MIN)+",t="+UnitHelper.getFormattedDuration(GeofenceManager.LOCATION_TRACKING_GEOFENCE_MAX_TIMEOUT)+")");
                    }
                    // Reached when there is no stored fence, no triggering location, or no
                    // matching request id. In these cases a speed-0 fence is registered at the
                    // location, which may be null.
                    GeofenceManager.getInstance(this).addLocationTrackingGeofence(0, location);

                }
                break;
            case ACTION_DISCOVER_GEOFENCE_RETRY:
                // A missing extra gives 0. That id goes through the normal lookup and simply logs
                // and returns when no geofence exists for it.
                int mapId = intent.getIntExtra(EXTRA_GEOFENCE_MAPID,0);
                Logger.v("GeofenceService.onHandleIntent", "Retrying Geofence for mapId="+mapId);
                handleGeofence(mapId);
                break;
        }
    }

    /**
     * Resolves a map id to its geofence before the shared handling below; an unknown id ends
     * processing.
     */
    private void handleGeofence(int mapId) {
        ElbedorGeofence elbedorGeofence = ElbedorGeofence.getGeofence(mapId);
        if (elbedorGeofence == null) {
            Logger.v("GeofenceService.handleGeofence", "No Geofence found for mapId="+mapId);
            return;
        }
        handleGeofence(elbedorGeofence);
    }

    private void handleGeofence(final ElbedorGeofence geofence) {
        if(geofence == null) {
            Logger.v("GeofenceService.handleGeofence", "Called with a null Geofence");
            return;
        }
        LocationEngine locationEngine = LocationEngine.getInstance(this);
        if (locationEngine == null) {
            Logger.v("GeofenceService.handleGeofence", "Could not get a LocationEngine");
            return;
        }

        // When no location is available, the inside check is skipped and the hub is queried
        // anyway.
        Location location = locationEngine.refreshLastLocation(true);
        if (location != null) {
            GeoPoint lastLocation = new GeoPoint(location);
            double distanceMeters = geofence.getCenter().distanceToMeters(lastLocation);
            // Only a distance strictly beyond the radius skips. For example, a radius of 200 m and
            // a distance of 250 m skip, while exactly 200 m counts as inside.
            if (distanceMeters > geofence.getRadius()) {
                Logger.i("GeofenceService.handleGeofence", "skipping Geofence because user already outside ("+distanceMeters+"m > "+geofence.getRadius()+"m). Geofence center = "+geofence.getCenter()+", last location = "+lastLocation);
                return;
            }
        }
        
        final ElbedorHub hub = ElbedorHub.getInstance(this);

        Logger.v("GeofenceService.handleGeofence", "Starting IAmOnLocationRequest");
        final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
        // The tag may be null, and then the report below is sent by coordinates instead of by tag
        // id.
        final HubTag destinationTag = HubTag.queryDestinationTagByMapId(getContentResolver(), geofence.getMapId());

        // Runs only after the hub accepts the report. It requests a sync, shows the promotion
        // notification, and remembers the tag so the same tag is not reported again next time.
        final Response.Listener<EmptyHubResponse> successListener = new Response.Listener<EmptyHubResponse>() {
            @Override
            public void onResponse(EmptyHubResponse response) {
                Logger.v("GeofenceService.handleGeofence", "Got response from hub, requesting Sync and showing local notification");
                hub.requestSync("im_on_location_geofence");

                Intent launchIntent = new Intent(GeofenceService.this, DiscoverActivity.class);
                launchIntent.putExtra("app_launch_trigger", "geofence");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
                // geofence notification, updating its extras.
                PendingIntent pendingLaunchIntent = PendingIntent.getActivity(GeofenceService.this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The fixed id 65536 makes each new geofence notification replace the previous
                // one. It lies outside the 0x50000 to 0x5FFFF debug id range.
                com.elbedor.android.lib.notifications.NotificationManager.getInstance(GeofenceService.this).notify(65536, com.elbedor.android.lib.notifications.NotificationManager.build(GeofenceService.this, com.elbedor.android.lib.notifications.NotificationManager.NotificationChannelSpec.PROMOTIONS)
                        .setContentTitle(String.format(getString(R.string.geofencing_notification_title), geofence.getName()))
                        .setContentText(getString(R.string.geofencing_notification_description))
                        .setContentIntent(pendingLaunchIntent)
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setAutoCancel(true)
                        .build());

                // Coordinate-based reports leave the last tag id unchanged.
                if (destinationTag != null) {
                    preferenceHelper.setLastIAmOnLocationTagId(destinationTag.getId());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.v("GeofenceService.handleGeofence", "Got error from hub, storing geofence to be executed again when the device is next online.");
                // The map id is stored so the geofence can be run again later; nothing is retried
                // here.
                preferenceHelper.setDelayedGeoFenceMapId(geofence.getMapId());
            }
        };

        if (destinationTag != null) {
            long tagId = destinationTag.getId();
            // When the tag equals the last successfully reported one, no query is sent, so no
            // notification is shown either.
            if (tagId != preferenceHelper.getLastIAmOnLocationTagId()) {
                hub.query(new IAmOnLocationRequest(tagId, successListener, errorListener));
            }
        } else {
            // no destination tag for this map, report by coordinates instead
            hub.query(new IAmOnLocationRequest(geofence.getCenter().getLatitude(), geofence.getCenter().getLongitude(), successListener, errorListener));
        }
    }

    /**
     * Shows a location debug notification only when the user property
     * DEBUG_SHOW_LOCATION_NOTIFICATIONS exists, and does nothing when the manager is missing.
     */
    private void sendDebugLocalNotification(Context context, String title, String text ) {
        UserPropertyManager upm = UserPropertyManager.getInstance();
        if (upm == null || !upm.has("DEBUG_SHOW_LOCATION_NOTIFICATIONS")) {
            return;
        }

        Intent launchIntent = new Intent(context, AppLaunchActivity.class);
        launchIntent.putExtra("app_launch_trigger", "normal");
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        int notificationId = preferenceHelper.getDebugLastBackgroundTrackingNotifiactionId();
        // Ids are 0x50000 plus the low 16 bits of a stored counter. For example, a counter of
        // 0x10003 gives 0x50003. After 65536 notifications the ids repeat and replace older debug
        // notifications.
        com.elbedor.android.lib.notifications.NotificationManager.getInstance(context).notify(0x50000 + (notificationId & 0xFFFF), com.elbedor.android.lib.notifications.NotificationManager.build(context, com.elbedor.android.lib.notifications.NotificationManager.NotificationChannelSpec.DEBUG_LOCATION)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingLaunchIntent)
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setAutoCancel(true)
                        .build());
        // The counter is advanced after notify, so each debug notification gets the next id.
        preferenceHelper.setDebugLastBackgroundTrackingNotifiactionId(notificationId+1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so work arrives only through started intents.
        return null;
    }
}
