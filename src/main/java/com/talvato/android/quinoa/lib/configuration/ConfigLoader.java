/*
 * Answers config lookups by reading the config file again on every call, with no caching, so a
 * newly stored download is seen at the next call. A missing file, section or tag gives the
 * caller's default.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.JsonPrimitive;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Reads values from the downloaded config, falling back to defaults when it has none.
 */
public class ConfigLoader {
	private final QuinoaContext quinoaContext;
	private final ConfigFileReader configFileReader;

	public ConfigLoader(QuinoaContext quinoaContext, ConfigFileReader configFileReader) {
		this.quinoaContext = quinoaContext;
		this.configFileReader = configFileReader;
	}

	public int getGeneralConfigValue(GeneralConfigType type, String tagName, int defaultValue) {
		JsonPrimitive value = getGeneralConfigValue(type, tagName);
		// Only JSON numbers count. {"VISIT":{"locationPullingSeconds":90}} gives 90, but "90" as a
		// string gives the default.
		return value != null && value.isNumber() ? value.getAsInt() : defaultValue;
	}

	public String getGeneralConfigValue(GeneralConfigType type, String tagName, String defaultValue) {
		JsonPrimitive value = getGeneralConfigValue(type, tagName);
		// Any primitive is accepted, so the number 22 comes back as "22".
		return value != null ? value.getAsString() : defaultValue;
	}

	private JsonPrimitive getGeneralConfigValue(GeneralConfigType type, String tagName) {
		ConfigSettingsStatusResult config = load();
		return config != null ? config.getGeneralConfigValue(type, tagName) : null;
	}

	/**
	 * The downloaded config's id, or -1 without one.
	 */
	public int getConfigId() {
		ConfigSettingsStatusResult config = load();
		// Gives -1 without a file or without a sensor section. A section lacking configId gives 0.
		return config != null && config.getSensorConfigSettings() != null
				? config.getSensorConfigSettings().getConfigId() : -1;
	}

	private ConfigSettingsStatusResult load() {
		return configFileReader.loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
	}
}
