/*
 * Holds an installed map: its two corner coordinates, zoom range, the last camera position, and
 * the date of the newest catalogue edition, which getSupportStatus compares with the map's own
 * date. The coordinate and camera fields are public and can be changed in place, while the names
 * and the catalogue date are fixed at construction.
 */
package com.elbedor.android.lib.maps;

import android.graphics.Rect;

import com.elbedor.android.lib.Const;
import com.elbedor.android.lib.model.GeoPoint;

/**
 * A map installed on the device: its catalogue names and its row of the downloaded maps, with
 * the last camera position shown on it.
 */
public class DownloadedMap extends Map {
	/**
	 * The two corners are in degrees; getCenter averages them.
	 */
	public double coord1_lat, coord1_long, coord2_lat, coord2_long;
	public double min_zoom, max_zoom;
	/**
	 * The last camera state shown on the map, written directly to these public fields.
	 */
	public double last_lat, last_long, last_zoom, last_azimuth, last_elevation;
	public String country;

	private final String name;
	private final String iName;
	private final long availableMapDate;
	/**
	 * Null until setBoundary is called.
	 */
	private Rect boundary;

	public DownloadedMap(int mapId, String name, String iName, double coord1Lat, double coord1Long, double coord2Lat, double coord2Long,
			double lastLat, double lastLong, double minZoom, double maxZoom, double lastZoom, double lastAzimuth, double lastElevation,
			String country, String fileNamePrefix, int version, long mapDate, long availableMapDate) {
		super(mapId, fileNamePrefix, version, mapDate);
		this.name = name;
		this.iName = iName;
		this.coord1_lat = coord1Lat;
		this.coord1_long = coord1Long;
		this.coord2_lat = coord2Lat;
		this.coord2_long = coord2Long;
		this.last_lat = lastLat;
		this.last_long = lastLong;
		this.min_zoom = minZoom;
		this.max_zoom = maxZoom;
		this.last_zoom = lastZoom;
		this.last_azimuth = lastAzimuth;
		this.last_elevation = lastElevation;
		this.country = country;
		this.availableMapDate = availableMapDate;
	}

	public String getName() { return name; }
	public String getIName() { return iName; }

	/** In micro-degrees, x = longitude and y = latitude. */
	public Rect getBoundary() { return boundary; }
	public void setBoundary(Rect boundary) { this.boundary = boundary; }

	public GeoPoint getCenter() {
		// The midpoint of the corners: latitudes 10 and 20 with longitudes 30 and 40 give (15,
		// 35).
		return new GeoPoint((coord1_lat + coord2_lat) / 2, (coord1_long + coord2_long) / 2);
	}

	/** A newer edition of the map in the catalogue means an update is available. */
	public Const.MapSupportStatus getSupportStatus() {
		// Only a strictly newer catalogue date counts as an update; an equal date, or a catalogue
		// date of 0, reads as fully supported.
		return availableMapDate > getMapDate() ? Const.MapSupportStatus.MAP_UPDATE_AVAILABLE : Const.MapSupportStatus.MAP_FULLY_SUPPORTED;
	}

	@Override
	public String toString() {
		return "DownloadedMap [id=" + getMapId() + ", name=" + name + ", file=" + getFileNamePrefix() + ", last=" + last_lat + "/" + last_long + "]";
	}
}
