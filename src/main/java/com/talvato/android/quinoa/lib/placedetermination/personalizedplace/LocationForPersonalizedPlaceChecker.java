/*
 * Tests a position against circular places, each given as [latitude, longitude, radius in metres].
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.location.Location;

public class LocationForPersonalizedPlaceChecker {

	/**
	 * True when the location lies within the radius of one of the places.
	 */
	public boolean isAtPersonalizedPlace(double latitude, double longitude, double[][] places) {
		// One array is reused to receive each distance in metres. An empty places array returns
		// false.
		float[] distance = new float[1];
		for (double[] place : places) {
			Location.distanceBetween(latitude, longitude, place[0], place[1], distance);
			// A distance exactly equal to the radius counts as inside.
			if (distance[0] <= place[2]) {
				return true;
			}
		}
		return false;
	}
}
