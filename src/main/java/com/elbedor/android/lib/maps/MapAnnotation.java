/*
 * Carries a map pin's id, position, group count and caption in a form Android can pass through a
 * Parcel, such as inside a saved-state Bundle, and converts it into a renderer Overlay when it is
 * shown. writeToParcel and the private Parcel constructor must write and read the fields in the
 * same order. CREATOR is what Android uses to rebuild instances from a Parcel.
 */
package com.elbedor.android.lib.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.maprenderergl.entities.Overlay;

// key difference to Overlay is, that MapAnnotation is Parcelable
public class MapAnnotation implements Parcelable {

    private long uniqueId;
    private double lng;
    private double lat;
    private int count;
    private String label;

    /**
     * Note the parameter order is lat then lng, unlike the field order.
     */
    public MapAnnotation(long uniqueId, double lat, double lng, int count, String label) {
        this.uniqueId = uniqueId;
        this.lat = lat;
        this.lng = lng;
        this.count = count;
        this.label = label;
    }

    private MapAnnotation(Parcel p) {
        this.uniqueId = p.readLong();
        this.lat = p.readDouble();
        this.lng = p.readDouble();
        this.count = p.readInt();
        this.label = p.readString();
    }

    // here the label property gets a new visible label from the counter starting with 1, which keeps the label property unique
    public Overlay toOverlay(int mapID) {
        // Each call takes a fresh label from the shared counter, so converting the same annotation
        // twice yields two overlays with different labels. A count above 1 marks the pin as
        // grouped, and the address id is always 0.
        Overlay result = new Overlay();
        result.setType(Overlay.Type.POIPIN);
        result.setId(uniqueId);
        result.setMapID(mapID);
        result.setAddressID(0L);
        result.setLabel(PinsLayer.getNewLabel());
        result.setLat(lat);
        result.setLng(lng);
        result.setCaption(label);
        result.setGrouped(count > 1);
        return result;
    }

    @Override
    public String toString() {
        // The caption is left out of this text.
        return "MapAnnotation [uniqueId=" + uniqueId + ", lng=" + lng + ", lat=" + lat + ", count=" + count + "]";
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor: uniqueId, lat, lng, count, label.
        out.writeLong(this.uniqueId);
        out.writeDouble(this.lat);
        out.writeDouble(this.lng);
        out.writeInt(this.count);
        out.writeString(this.label);

    }

    public static final Parcelable.Creator<MapAnnotation> CREATOR = new Parcelable.Creator<MapAnnotation>() {
        @Override
        public MapAnnotation createFromParcel(Parcel in) {
            return new MapAnnotation(in);
        }

        @Override
        public MapAnnotation[] newArray(int size) {
            return new MapAnnotation[size];
        }
    };

}
