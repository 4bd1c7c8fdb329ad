/*
 * An immutable visit that travels between components as a Parcelable. The constructor without a
 * departure stores a sentinel, and getVisitType and getDepartureDate read that sentinel to tell
 * arrivals from departures. getLocation turns the position, accuracy and event time into an
 * android Location. Parceling writes every field in declaration order, and CREATOR reads them back
 * through the full constructor in that same order.
 */
package com.talvato.android.quinoa.lib.visit;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A detected visit. Arrivals have no departure; a visit with a departure is a DEPARTURE, or FAKE
 * when detected by the data collection check. A position of 0, 0 means no location data.
 */
public class Visit implements Parcelable {
	public static final String DETECT_TYPE_FAKE = "data_collection_verification";
	/**
	 * The sentinel is parceled like any other value, so an arrival stays an arrival after crossing
	 * a process.
	 */
	private static final long NO_DEPARTURE = Long.MIN_VALUE;

	private final long id;
	private final double latitude;
	private final double longitude;
	private final float accuracy;
	private final VisitWifiInfo wifiInfo;
	private final long arrival;
	private final long departure;
	private final long eventTime;
	private final String correlationId;
	private final String parentCorrelationId;
	private final String detectType;

	public Visit(long id, double latitude, double longitude, float accuracy, VisitWifiInfo wifiInfo, long arrival,
				 long eventTime, String correlationId, String parentCorrelationId, String detectType) {
		this(id, latitude, longitude, accuracy, wifiInfo, arrival, NO_DEPARTURE, eventTime, correlationId,
				parentCorrelationId, detectType);
	}

	public Visit(long id, double latitude, double longitude, float accuracy, VisitWifiInfo wifiInfo, long arrival,
				 long departure, long eventTime, String correlationId, String parentCorrelationId, String detectType) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.wifiInfo = wifiInfo;
		this.arrival = arrival;
		this.departure = departure;
		this.eventTime = eventTime;
		this.correlationId = correlationId;
		this.parentCorrelationId = parentCorrelationId;
		this.detectType = detectType;
	}

	public long getId() {
		return id;
	}

	public boolean hasLocationData() {
		// Only exactly 0, 0 counts as missing. Any other point, even one on the equator or the
		// prime meridian, counts as present.
		return latitude != 0d || longitude != 0d;
	}

	public Location getLocation() {
		// The provider name is only a label. Each call builds a new Location, so a caller's
		// changes never reach this visit.
		Location location = new Location("visit");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(eventTime);
		return location;
	}

	public VisitType getVisitType() {
		if (departure == NO_DEPARTURE) {
			return VisitType.ARRIVAL;
		}
		// A visit is FAKE only when a departure is also present. A fake detect type without a
		// departure still reads as ARRIVAL.
		return DETECT_TYPE_FAKE.equals(detectType) ? VisitType.FAKE : VisitType.DEPARTURE;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public VisitWifiInfo getWifiInfo() {
		return wifiInfo;
	}

	public Date getArrivalDate() {
		return new Date(arrival);
	}

	public Date getDepartureDate() {
		// Returns null for arrivals rather than a Date built from the sentinel.
		return departure == NO_DEPARTURE ? null : new Date(departure);
	}

	public Date getEventDate() {
		return new Date(eventTime);
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public String getParentCorrelationId() {
		return parentCorrelationId;
	}

	public String getDetectType() {
		return detectType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(accuracy);
		// wifiInfo may be null. writeParcelable accepts null, and readParcelable returns null for
		// it.
		dest.writeParcelable(wifiInfo, flags);
		dest.writeLong(arrival);
		dest.writeLong(departure);
		dest.writeLong(eventTime);
		dest.writeString(correlationId);
		dest.writeString(parentCorrelationId);
		dest.writeString(detectType);
	}

	public static final Creator<Visit> CREATOR = new Creator<Visit>() {
		@Override
		public Visit createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the writes in
			// writeToParcel. Any change to that order must be mirrored here, or the values end up
			// in the wrong fields.
			return new Visit(in.readLong(), in.readDouble(), in.readDouble(), in.readFloat(),
					in.<VisitWifiInfo>readParcelable(VisitWifiInfo.class.getClassLoader()), in.readLong(), in.readLong(),
					in.readLong(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public Visit[] newArray(int size) {
			return new Visit[size];
		}
	};
}
