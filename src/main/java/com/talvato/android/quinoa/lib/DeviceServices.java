/*
 * Reports two checks done before collection starts: Android 4.1 (Jelly Bean) or newer, and a
 * non-null GcmNetworkManager instance, which stands for Play services.
 */
package com.talvato.android.quinoa.lib;

import android.os.Build;

/**
 * The device capabilities data collection needs.
 */
public class DeviceServices {
	private final QuinoaContext quinoaContext;

	public DeviceServices(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	public boolean isAndroidVersionSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public boolean isGooglePlayServicesAvailable() {
		return quinoaContext.getGcmNetworkManager() != null;
	}
}
