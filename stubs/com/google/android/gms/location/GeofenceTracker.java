// Part of the Google Play services stand-in: the geofencing engine behind LocationServices.GeofencingApi.
// It watches every fix Android's LocationManager reports (passive provider) and sends a fence's
// PendingIntent, with the extras GeofencingEvent reads, when a fix enters or leaves it; DWELL is sent
// after the loitering delay spent inside. A fence with the same request id replaces the earlier one.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class GeofenceTracker implements GeofencingApi, LocationListener {

    private static final class Fence {
        final CircularGeofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;
        Runnable dwell;

        Fence(CircularGeofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
            expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private Context context;
    private LocationManager locationManager;
    private Location last;

    static Location lastKnownLocation(LocationManager lm) {
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    @Override
    public PendingResult<Status> addGeofences(GoogleApiClient client, final GeofencingRequest request, final PendingIntent pendingIntent) {
        final Context ctx = client.getContext();
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        final LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return new PendingResult<>(new Status(1000));
        }
        handler.post(() -> register(ctx, lm, request, pendingIntent));
        // Success is reported before the fences are registered on the main thread, whatever
        // happens there, while Play services reports the outcome of adding them.
        return new PendingResult<>(new Status(0));
    }

    private void register(Context ctx, LocationManager lm, GeofencingRequest request, PendingIntent pendingIntent) {
        if (lm != locationManager) {
            // Another device (a new process, or a new test application): the old fences are gone.
            for (Fence f : new ArrayList<>(fences.values())) {
                remove(f);
            }
            context = ctx;
            locationManager = lm;
            last = null;
            // Only passive fixes are watched, so fences change state only when something else on
            // the device asks for location, while Play services requests fixes for its fences
            // itself.
            lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
        Location known = lastKnownLocation(lm);
        for (Geofence g : request.geofences) {
            Fence old = fences.remove(g.getRequestId());
            if (old != null && old.dwell != null) {
                handler.removeCallbacks(old.dwell);
            }
            Fence f = new Fence((CircularGeofence) g, pendingIntent, request.initialTrigger);
            // Any number of fences is kept, while Play services allows at most 100 active
            // geofences per app and fails a request beyond that.
            fences.put(g.getRequestId(), f);
            if (known != null) {
                update(f, known);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
        for (Fence f : new ArrayList<>(fences.values())) {
            if (SystemClock.elapsedRealtime() > f.expiresAt) {
                remove(f);
            } else {
                update(f, location);
            }
        }
    }

    private void update(final Fence f, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(f.geofence.latitude, f.geofence.longitude, location.getLatitude(), location.getLongitude(), distance);
        boolean inside = distance[0] <= f.geofence.radius;
        if (f.inside != null && f.inside == inside) {
            return;
        }
        // The first known position reports only the transitions the request's initial trigger asks for.
        int report = f.inside == null ? f.initialTrigger : ~0;
        f.inside = inside;
        if (inside) {
            if ((report & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                send(f, Geofence.GEOFENCE_TRANSITION_ENTER, location);
            }
            if ((report & f.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                f.dwell = () -> send(f, Geofence.GEOFENCE_TRANSITION_DWELL, last != null ? last : location);
                handler.postDelayed(f.dwell, f.geofence.loiteringDelay);
            }
        } else {
            if (f.dwell != null) {
                handler.removeCallbacks(f.dwell);
                f.dwell = null;
            }
            if ((report & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                send(f, Geofence.GEOFENCE_TRANSITION_EXIT, location);
            }
        }
    }

    private void send(Fence f, int transition, Location location) {
        if ((f.geofence.transitionTypes & transition) == 0 || fences.get(f.geofence.requestId) != f) {
            return;
        }
        // Each fence gets its own intent naming only itself, while Play services may list several
        // fences that crossed at once in one event.
        Intent data = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Collections.singletonList(f.geofence.requestId)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            f.intent.send(context, 0, data);
        } catch (PendingIntent.CanceledException e) {
            remove(f);
        }
    }

    private void remove(Fence f) {
        fences.remove(f.geofence.requestId);
        if (f.dwell != null) {
            handler.removeCallbacks(f.dwell);
        }
    }
}
