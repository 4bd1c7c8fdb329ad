/*
 * The bounds are inclusive, from 14 to 72 degrees north and from 170 to 52 degrees west, so points
 * on an edge count as inside.
 */
package com.talvato.android.quinoa.lib.region;

/**
 * A coarse bounding box of North America (Alaska, Canada, the United States, Mexico).
 */
public class RegionChecker {

	public boolean isInNorthAmerica(double latitude, double longitude) {
		return latitude >= 14d && latitude <= 72d && longitude >= -170d && longitude <= -52d;
	}
}
