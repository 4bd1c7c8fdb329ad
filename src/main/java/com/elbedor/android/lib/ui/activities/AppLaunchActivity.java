package com.elbedor.android.lib.ui.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.geofence.GeofenceManager;
import com.elbedor.android.lib.service.LocationAlarmService;
import com.elbedor.android.lib.service.LocationManagerService;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * The launcher: runs the app setup, counts the start, starts the geofences and background
 * location tracking, and opens the map with the current, first or guide map.
 */
public class AppLaunchActivity extends ElbedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, true);
        startBackgroundLocation();
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }

    /** Map-area and tracking geofences; with the user's consent, the location services too. */
    private void startBackgroundLocation() {
        final GeofenceManager geofenceManager = GeofenceManager.getInstance(this);
        geofenceManager.addDiscoverGeofences();
        geofenceManager.addLocationTrackingGeofence();
        if (PreferenceHelper.getInstance(this).isUserTrackingEnabled()) {
            startService(new Intent(this, LocationManagerService.class));
            final PendingIntent sample = PendingIntent.getService(this, 0, new Intent(this, LocationAlarmService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, sample);
        }
    }
}
