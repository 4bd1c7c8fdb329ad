/*
 * Runs the start checks in a fixed order and returns the first failing status code: Android
 * version, then a non-empty user id, then Play services, then the permission checks. Their own
 * code, 0 when all pass, is returned last.
 */
package com.talvato.android.quinoa.lib;

import android.text.TextUtils;

/**
 * Decides whether data collection may start.
 */
public class ServiceController {
	/**
	 * Callers compare results with these constants; CAN_START, 0, is the only success.
	 */
	public static final int CAN_START = 0;
	public static final int ANDROID_TOO_OLD = 2;
	public static final int PLAY_SERVICES_UNAVAILABLE = 5;
	public static final int LOCATION_PERMISSION_MISSING = 6;
	public static final int BACKGROUND_LOCATION_PERMISSION_MISSING = 7;
	public static final int NO_USER = 8;

	private final QuinoaContext quinoaContext;
	private final UserDataManager userDataManager;
	private final DeviceServices deviceServices;
	private final PermissionChecker permissionChecker;

	public ServiceController(QuinoaContext quinoaContext, UserDataManager userDataManager,
							 DeviceServices deviceServices, PermissionChecker permissionChecker) {
		this.quinoaContext = quinoaContext;
		this.userDataManager = userDataManager;
		this.deviceServices = deviceServices;
		this.permissionChecker = permissionChecker;
	}

	public int canStartService() {
		if (!deviceServices.isAndroidVersionSupported()) {
			return ANDROID_TOO_OLD;
		}
		// isEmpty counts both a null and an empty user id as no user.
		if (TextUtils.isEmpty(userDataManager.getUserId())) {
			return NO_USER;
		}
		if (!deviceServices.isGooglePlayServicesAvailable()) {
			return PLAY_SERVICES_UNAVAILABLE;
		}
		return permissionChecker.checkPermissions(quinoaContext.getContext());
	}
}
