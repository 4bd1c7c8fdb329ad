/*
 * Returns a ServiceController status code from permission checks: fine location first, then
 * background location only when the constructor flag is set and the device runs Android 10 (Q) or
 * newer.
 */
package com.talvato.android.quinoa.lib;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * Checks the location permissions data collection needs; background location only when asked to.
 */
public class PermissionChecker {
	private final PermissionUtils permissionUtils;
	private final boolean requireBackgroundLocation;

	public PermissionChecker(PermissionUtils permissionUtils, boolean requireBackgroundLocation) {
		this.permissionUtils = permissionUtils;
		this.requireBackgroundLocation = requireBackgroundLocation;
	}

	/**
	 * Returns 0, or the ServiceController code of the first missing permission.
	 */
	public int checkPermissions(Context context) {
		if (!permissionUtils.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			return ServiceController.LOCATION_PERMISSION_MISSING;
		}
		// Below Q there is no separate background location permission, so those devices pass with
		// fine location alone.
		if (requireBackgroundLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
				&& !permissionUtils.isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
			return ServiceController.BACKGROUND_LOCATION_PERMISSION_MISSING;
		}
		return ServiceController.CAN_START;
	}
}
