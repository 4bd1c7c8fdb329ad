/*
 * Wraps the runtime location permission. The static check works with any context, and the shared
 * instance runs the same check against the application context. The request needs an Activity,
 * because the system dialog reports back to that activity.
 */
package com.elbedor.android.lib.common.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests the location permission.
 */
public class RuntimePermissionHelper {
    /**
     * The request code handed to requestPermissions. Compare against it in
     * onRequestPermissionsResult to recognise this request among others.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1;

    private static RuntimePermissionHelper instance;
    private final Context context;

    private RuntimePermissionHelper(Context context) {
        this.context = context;
    }

    /** One helper per application. */
    public static synchronized RuntimePermissionHelper getInstance(Context context) {
        // The instance is rebuilt whenever the stored context is not the current application
        // context. It only ever keeps the application context, never an Activity.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new RuntimePermissionHelper(context.getApplicationContext());
        return instance;
    }

    public static boolean isLocationPermissionEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationPermissionEnabled() {
        return isLocationPermissionEnabled(context);
    }

    /** The answer comes to the activity's onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION. */
    public void requestLocationPermission(Activity activity) {
        // Both fine and coarse are requested, but isLocationPermissionEnabled looks only at fine
        // location. A grant that covers only coarse location still leaves that check false.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }
}
