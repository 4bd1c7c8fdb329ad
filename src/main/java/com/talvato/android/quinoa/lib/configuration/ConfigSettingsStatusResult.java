package com.talvato.android.quinoa.lib.configuration;

import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

import java.util.Map;

/**
 * The downloaded config, as read from its JSON file: {"sensorConfigSettings": {...},
 * "generalConfig": {"NOTIFICATION": {"restrictedStartTimeHour": 22, ...}}}.
 */
public class ConfigSettingsStatusResult {
	private SensorConfigSettings sensorConfigSettings;
	private Map<GeneralConfigType, Map<String, Integer>> generalConfig;

	public SensorConfigSettings getSensorConfigSettings() {
		return sensorConfigSettings;
	}

	Integer getGeneralConfigValue(GeneralConfigType type, String tagName) {
		Map<String, Integer> values = generalConfig != null ? generalConfig.get(type) : null;
		return values != null ? values.get(tagName) : null;
	}
}
