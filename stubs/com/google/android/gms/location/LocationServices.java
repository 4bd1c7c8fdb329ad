// Stand-in for Google Play services' LocationServices: fused location and geofencing built on
// Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api API = new Api();

    public static final GeofencingApi GeofencingApi = new GeofenceTracker();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            return lm == null ? null : GeofenceTracker.lastKnownLocation(lm);
        }
    };

    private LocationServices() {
    }
}
