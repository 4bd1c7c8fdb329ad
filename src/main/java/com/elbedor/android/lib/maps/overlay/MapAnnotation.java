/*
 * Carries one map pin's data (an optional id, coordinates, a count and a caption) and turns it
 * into a renderer Overlay or passes it through an Android Parcel. The private Parcel constructor
 * reads the fields in the same order that writeToParcel writes them.
 */
package com.elbedor.android.lib.maps.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.common.helpers.ParcelHelper;
import com.elbedor.android.maprenderergl.entities.Overlay;

public class MapAnnotation implements Parcelable{

	private Long uniqueId;
	private double lat;
	private double lng;
	private int count;
	private String label;

	public MapAnnotation(final Long uniqueId,
                         final double lat,final double lng,
                         final int count,final String label) {

		this.uniqueId = uniqueId;
		this.lat = lat;
		this.lng = lng;
		this.count = count;
		this.label = label;
	}

	@Override
	public String toString() {
		return "MapAnnotation [uniqueId=" + uniqueId + ", lng=" + lng + ", lat=" + lat
				+ ", count=" + count + "]";
	}
	
	/**
	 * Builds a POI pin for the given map, and each call takes a fresh label from PinsLayer's
	 * static counter, so two overlays built from one annotation get different labels.
	 */
	public Overlay toOverlay(final int mapId) {
		final Overlay newOverlay = new Overlay();

		newOverlay.setType(Overlay.Type.POIPIN);
		// A null id becomes 0 in the overlay.
		newOverlay.setId(uniqueId != null ? uniqueId.longValue() : 0L);
		newOverlay.setMapID(mapId);
		newOverlay.setAddressID(0L);
		newOverlay.setLabel(PinsLayer.getNewLabel());
		newOverlay.setLat(lat);
		newOverlay.setLng(lng);
		newOverlay.setCaption(label);
		// For example, a count of 3 marks the pin as grouped, and a count of 1 or 0 does not.
		newOverlay.setGrouped(count > 1);
		
		return newOverlay;
	}



	public Long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(Long uniqueId) {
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
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor below, or values are read back into the
		// wrong fields.
		ParcelHelper.writeLongToParcel(dest, uniqueId);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeInt(count);
		dest.writeString(label);
	}

	public static final Parcelable.Creator<MapAnnotation> CREATOR =
			new Parcelable.Creator<MapAnnotation>() {
		@Override
		public MapAnnotation createFromParcel(Parcel in) {
			return new MapAnnotation(in);
		}

		@Override
		public MapAnnotation[] newArray(int size) {
			return new MapAnnotation[size];
		}
	};

	private MapAnnotation(Parcel in) {
		uniqueId = ParcelHelper.readLongFromParcel(in);
		lat = in.readDouble();
		lng = in.readDouble();
		count = in.readInt();
		label = in.readString();
	}
}
