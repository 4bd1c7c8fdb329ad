/*
 * Data kinds whose collection is sampled, each naming the config tag that holds its percentage,
 * such as continuousDataPercent.
 */
package com.talvato.android.quinoa.lib.configuration;

/**
 * The kinds of data a visit may collect, each with the config tag of its sampling percentage.
 */
public enum DataCollectionConfigType {
	CONTINUOUS_DATA("continuousDataPercent"),
	VISIT_SENSOR_DATA("visitSensorDataPercent");

	private final String samplingTag;

	DataCollectionConfigType(String samplingTag) {
		this.samplingTag = samplingTag;
	}

	public String getSamplingTag() {
		return samplingTag;
	}
}
