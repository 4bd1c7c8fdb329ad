/*
 * An immutable value object made of a latitude, a longitude and a boolean flag. All three are set
 * in the constructor and only read afterwards.
 */
package com.talvato.android.quinoa.lib.obfuscation;

public class ObfuscatedLocation {
	private final double latitude;
	private final double longitude;
	private final boolean obfuscated;

	public ObfuscatedLocation(double latitude, double longitude, boolean obfuscated) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.obfuscated = obfuscated;
	}

	public boolean isObfuscated() {
		return obfuscated;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
