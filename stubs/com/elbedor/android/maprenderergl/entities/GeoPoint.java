// Stand-in for the native map renderer's position value (not served).
package com.elbedor.android.maprenderergl.entities;

public class GeoPoint {
    private final double lat, lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() { return lat; }
    public double getLon() { return lon; }

    @Override
    public String toString() {
        return "GeoPoint [lat=" + lat + ", lon=" + lon + "]";
    }
}
