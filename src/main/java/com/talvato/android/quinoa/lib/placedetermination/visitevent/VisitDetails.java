/*
 * An immutable holder with no getters, so its fields are reached only when Gson serializes it
 * inside a VisitEvent. Latitude and longitude are boxed, so they may be null and are then left out
 * of the JSON. The other values are kept as strings.
 */
package com.talvato.android.quinoa.lib.placedetermination.visitevent;

/**
 * A visit as stored locally, with its exact position.
 */
public class VisitDetails {
	private final Double latitude;
	private final Double longitude;
	private final String accuracy;
	private final String type;
	private final String arrival;
	private final String departure;
	private final String correlationId;
	private final String detectType;
	private final String placeId;
	private final String placeName;

	public VisitDetails(Double latitude, Double longitude, String accuracy, String type, String arrival, String departure,
						String correlationId, String detectType, String placeId, String placeName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.type = type;
		this.arrival = arrival;
		this.departure = departure;
		this.correlationId = correlationId;
		this.detectType = detectType;
		this.placeId = placeId;
		this.placeName = placeName;
	}
}
