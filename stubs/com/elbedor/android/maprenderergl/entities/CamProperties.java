// Stand-in for the native map renderer's camera value (not served).
package com.elbedor.android.maprenderergl.entities;

public class CamProperties {
    private final double lat, lon;
    private final float zoom, azimuth, elevation;

    public CamProperties(double lat, double lon, float zoom, float azimuth, float elevation) {
        this.lat = lat;
        this.lon = lon;
        this.zoom = zoom;
        this.azimuth = azimuth;
        this.elevation = elevation;
    }

    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public float getZoom() { return zoom; }
    public float getAzimuth() { return azimuth; }
    public float getElevation() { return elevation; }

    @Override
    public String toString() {
        return "CamProperties [lat=" + lat + ", lon=" + lon + ", zoom=" + zoom + ", azimuth=" + azimuth + ", elevation=" + elevation + "]";
    }
}
