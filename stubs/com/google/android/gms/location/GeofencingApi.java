// Stand-in for Google Play services' GeofencingApi (see GeofenceTracker for how fences are watched).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GeofencingApi {
    /**
     * Only adding is offered, while the real API can also remove geofences.
     */
    PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);
}
