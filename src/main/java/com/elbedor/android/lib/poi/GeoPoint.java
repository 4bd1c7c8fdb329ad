/*
 * Adds value equality, hashing and Parcel support to the model GeoPoint, so points can travel in
 * Bundles and serve as map keys. equals and hashCode both depend only on the two coordinates.
 */
package com.elbedor.android.lib.poi;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The place generation's point: the model's point, compared by value and Parcelable.
 */
public class GeoPoint extends com.elbedor.android.lib.model.GeoPoint implements Parcelable {

    public GeoPoint(double lat, double lng) {
        super(lat, lng);
    }

    public GeoPoint(Location l) {
        super(l);
    }

    @Override
    public boolean equals(Object o) {
        // A plain model GeoPoint is never equal to one of these. Double.compare treats NaN as
        // equal to itself and 0.0 as different from -0.0, matching Double.hashCode.
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint that = (GeoPoint) o;
        return Double.compare(getLatitude(), that.getLatitude()) == 0 && Double.compare(getLongitude(), that.getLongitude()) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(getLatitude()) + Double.hashCode(getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(getLatitude());
        parcel.writeDouble(getLongitude());
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        public GeoPoint createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so latitude is read before longitude,
            // matching writeToParcel.
            return new GeoPoint(parcel.readDouble(), parcel.readDouble());
        }

        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
}
