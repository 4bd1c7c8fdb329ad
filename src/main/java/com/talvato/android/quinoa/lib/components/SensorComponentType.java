/*
 * Sensor kinds, each tied to the config tag that sets how long it is pulled.
 */
package com.talvato.android.quinoa.lib.components;

/**
 * The sensors a visit pulls, each with the config tag of its pulling time (VISIT general config)
 * and the default time in seconds.
 */
public enum SensorComponentType {
	/**
	 * Each constant pairs a tag with its default in seconds. For example, a VISIT config without
	 * locationPullingSeconds leaves location at 120.
	 */
	LOCATION("locationPullingSeconds", 120),
	ACCELEROMETER("accelerometerPullingSeconds", 60);

	private final String pullingTimeTag;
	private final int defaultPullingSeconds;

	SensorComponentType(String pullingTimeTag, int defaultPullingSeconds) {
		this.pullingTimeTag = pullingTimeTag;
		this.defaultPullingSeconds = defaultPullingSeconds;
	}

	public String getPullingTimeTag() {
		return pullingTimeTag;
	}

	public int getDefaultPullingSeconds() {
		return defaultPullingSeconds;
	}
}
