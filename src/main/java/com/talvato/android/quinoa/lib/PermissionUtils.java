/*
 * Instance wrapper around ContextCompat.checkSelfPermission that is true only for
 * PERMISSION_GRANTED; PermissionChecker takes it as an object.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

	public boolean isGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
