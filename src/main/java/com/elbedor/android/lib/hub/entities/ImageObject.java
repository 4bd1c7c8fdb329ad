/*
 * Wraps one photo URL so it can be passed in a Parcel, for example inside an Intent or a Bundle.
 */
package com.elbedor.android.lib.hub.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a place, by its URL.
 */
public class ImageObject implements Parcelable {

    /**
     * createFromParcel reads the one string that writeToParcel writes; adding a field means
     * reading and writing it in the same order in both places.
     */
    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            return new ImageObject(source.readString());
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };

    private final String largeImage;

    public ImageObject(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(largeImage);
    }
}
