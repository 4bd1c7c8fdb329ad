/*
 * Gson target for the config JSON. Fields are filled by name and stay null when their key is
 * absent.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.JsonPrimitive;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;

import java.util.Map;

/**
 * The downloaded config, as read from its JSON file: {"sensorConfigSettings": {...},
 * "generalConfig": {"NOTIFICATION": {"restrictedStartTimeHour": 22, ...}}, "notification": {...}}.
 */
public class ConfigSettingsStatusResult {
	private SensorConfigSettings sensorConfigSettings;
	private Map<GeneralConfigType, Map<String, JsonPrimitive>> generalConfig;
	private QuinoaNotification notification;

	public SensorConfigSettings getSensorConfigSettings() {
		return sensorConfigSettings;
	}

	public QuinoaNotification getNotification() {
		return notification;
	}

	/**
	 * Both the section map and the section may be absent, and either gives null. With the sample
	 * above, NOTIFICATION and restrictedStartTimeHour give 22.
	 */
	JsonPrimitive getGeneralConfigValue(GeneralConfigType type, String tagName) {
		Map<String, JsonPrimitive> values = generalConfig != null ? generalConfig.get(type) : null;
		return values != null ? values.get(tagName) : null;
	}
}
