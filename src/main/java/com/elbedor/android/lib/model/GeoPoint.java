/*
 * Immutable latitude/longitude pair in degrees that can be built from an Android Location, with a
 * helper that gives the distance in meters to another point.
 */
package com.elbedor.android.lib.model;

import android.location.Location;

public class GeoPoint {

    private final double latitude;
    private final double longitude;

    public GeoPoint(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    public GeoPoint(Location l) {
        this(l.getLatitude(), l.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double distanceToMeters(GeoPoint other) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance into result[0]. A one-element array asks
        // for no bearings, and the float result is widened to double on return.
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result);
        return result[0];
    }

    @Override
    public String toString() {
        return "GeoPoint[" + latitude + "," + longitude + "]";
    }
}
