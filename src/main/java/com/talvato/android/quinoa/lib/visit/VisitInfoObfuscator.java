package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;

/**
 * Coarsens a visit's position to the config's VISIT "locationObfuscationDecimals" (default 3,
 * about 100 m; negative turns it off), and then drops the wifi BSSID, which would pin the place.
 */
public class VisitInfoObfuscator {
	private final QuinoaContext quinoaContext;

	public VisitInfoObfuscator(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	public ObfuscatedLocation obfuscateVisitLocation(Visit visit) {
		int decimals = new ConfigLoader(quinoaContext, new ConfigFileReader())
				.getGeneralConfigValue(GeneralConfigType.VISIT, "locationObfuscationDecimals", 3);
		if (!visit.hasLocationData() || decimals < 0) {
			return new ObfuscatedLocation(visit.getLatitude(), visit.getLongitude(), false);
		}
		double scale = Math.pow(10d, decimals);
		return new ObfuscatedLocation(Math.round(visit.getLatitude() * scale) / scale,
				Math.round(visit.getLongitude() * scale) / scale, true);
	}

	public VisitWifiInfo obfuscateVisitWifiInfo(VisitWifiInfo wifiInfo, boolean locationObfuscated) {
		return wifiInfo != null && locationObfuscated ? new VisitWifiInfo(wifiInfo.getSsid(), null) : wifiInfo;
	}
}
