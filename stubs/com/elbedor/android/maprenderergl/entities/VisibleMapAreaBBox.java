// Stand-in for the native map renderer's visible-area box (not served): the centre and two opposite corners.
package com.elbedor.android.maprenderergl.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class VisibleMapAreaBBox implements Parcelable {
    private final double centerLat, centerLng, p1Lat, p1Lng, p2Lat, p2Lng;

    public VisibleMapAreaBBox(double centerLat, double centerLng, double p1Lat, double p1Lng, double p2Lat, double p2Lng) {
        this.centerLat = centerLat;
        this.centerLng = centerLng;
        this.p1Lat = p1Lat;
        this.p1Lng = p1Lng;
        this.p2Lat = p2Lat;
        this.p2Lng = p2Lng;
    }

    public double getCenterLat() { return centerLat; }
    public double getCenterLng() { return centerLng; }
    public double getP1Lat() { return p1Lat; }
    public double getP1Lng() { return p1Lng; }
    public double getP2Lat() { return p2Lat; }
    public double getP2Lng() { return p2Lng; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(centerLat);
        dest.writeDouble(centerLng);
        dest.writeDouble(p1Lat);
        dest.writeDouble(p1Lng);
        dest.writeDouble(p2Lat);
        dest.writeDouble(p2Lng);
    }

    public static final Creator<VisibleMapAreaBBox> CREATOR = new Creator<VisibleMapAreaBBox>() {
        public VisibleMapAreaBBox createFromParcel(Parcel in) {
            return new VisibleMapAreaBBox(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        }

        public VisibleMapAreaBBox[] newArray(int size) {
            return new VisibleMapAreaBBox[size];
        }
    };
}
