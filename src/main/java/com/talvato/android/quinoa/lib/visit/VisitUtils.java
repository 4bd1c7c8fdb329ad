package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

public class VisitUtils {
	private final ConfigFileReader configFileReader;

	public VisitUtils(ConfigFileReader configFileReader) {
		this.configFileReader = configFileReader;
	}

	/**
	 * Whether visits are kept to North America: the config's VISIT "regionRestricted" (default 1).
	 */
	public boolean isRegionRestricted(QuinoaContext quinoaContext) {
		return new ConfigLoader(quinoaContext, configFileReader)
				.getGeneralConfigValue(GeneralConfigType.VISIT, "regionRestricted", 1) != 0;
	}
}
