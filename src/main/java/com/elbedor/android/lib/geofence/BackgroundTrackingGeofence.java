/*
 * Parcelable value holding a circular area (a GeoPoint center and a radius), a start time and an
 * expiration duration. The time left is worked out from the stored start time and the current
 * clock. equals and hashCode cover all four fields, and the parcel constructor reads them back in
 * the order writeToParcel writes them.
 */
package com.elbedor.android.lib.geofence;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.poi.GeoPoint;

public class BackgroundTrackingGeofence implements Parcelable {

    private GeoPoint center;
    private float radius;
    /**
     * Base for the expiration, compared with System.currentTimeMillis in
     * getRemainingExpirationDuration.
     */
    private long time;
    private long expirationDuration;

    public BackgroundTrackingGeofence(GeoPoint center, float radius, long time, long expirationDuration) {
        this.center = center;
        this.radius = radius;
        this.time = time;
        this.expirationDuration = expirationDuration;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing one order without
     * the other would put values into the wrong fields.
     */
    private BackgroundTrackingGeofence(Parcel parcel) {
        this.center = parcel.readParcelable(getClass().getClassLoader());
        this.radius = parcel.readFloat();
        this.time = parcel.readLong();
        this.expirationDuration = parcel.readLong();
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    /**
     * Time left until the start time plus the duration. For example, time 1000, duration 5000 and
     * now 3000 give 5000 - 3000 + 1000 = 3000. The value goes negative once that point has passed.
     */
    public long getRemainingExpirationDuration() {
        return expirationDuration - System.currentTimeMillis() + time;
    }

    public void setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackgroundTrackingGeofence that = (BackgroundTrackingGeofence) o;

        // Float.compare treats -0.0f and 0.0f as different and NaN as equal to itself, which ==
        // does not.
        if (Float.compare(that.radius, radius) != 0) return false;
        if (time != that.time) return false;
        if (expirationDuration != that.expirationDuration) return false;
        return center != null ? center.equals(that.center) : that.center == null;

    }

    @Override
    public int hashCode() {
        int result = center != null ? center.hashCode() : 0;
        // Both zeros give 0 here, because -0.0f != +0.0f is false.
        result = 31 * result + (radius != +0.0f ? Float.floatToIntBits(radius) : 0);
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (int) (expirationDuration ^ (expirationDuration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "BackgroundTrackingGeofence{" +
                "center=" + center +
                ", radius=" + radius +
                ", time=" + time +
                ", expirationDuration=" + expirationDuration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The center is written as a Parcelable, so reading it back needs a class loader that can
        // load GeoPoint.
        parcel.writeParcelable(center, i);
        parcel.writeFloat(radius);
        parcel.writeLong(time);
        parcel.writeLong(expirationDuration);
    }

    /**
     * Static field that Android's Parcelable mechanism uses to recreate instances and arrays from
     * a parcel.
     */
    public static final Parcelable.Creator<BackgroundTrackingGeofence> CREATOR = new Parcelable.Creator<BackgroundTrackingGeofence>() {
        public BackgroundTrackingGeofence createFromParcel(Parcel parcel) {
            return new BackgroundTrackingGeofence(parcel);
        }

        public BackgroundTrackingGeofence[] newArray(int size) {
            return new BackgroundTrackingGeofence[size];
        }
    };
}
