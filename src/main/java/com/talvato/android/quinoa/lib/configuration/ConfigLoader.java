package com.talvato.android.quinoa.lib.configuration;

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
		ConfigSettingsStatusResult config = load();
		Integer value = config != null ? config.getGeneralConfigValue(type, tagName) : null;
		return value != null ? value : defaultValue;
	}

	/**
	 * The downloaded config's id, or -1 without one.
	 */
	public int getConfigId() {
		ConfigSettingsStatusResult config = load();
		return config != null && config.getSensorConfigSettings() != null
				? config.getSensorConfigSettings().getConfigId() : -1;
	}

	private ConfigSettingsStatusResult load() {
		return configFileReader.loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
	}
}
