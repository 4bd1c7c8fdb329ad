/*
 * Filled by Gson from the "sensorConfigSettings" object. configId stays 0 when the JSON lacks it.
 */
package com.talvato.android.quinoa.lib.components;

/**
 * The sensor part of the downloaded config.
 */
public class SensorConfigSettings {
	private int configId;

	public int getConfigId() {
		return configId;
	}
}
