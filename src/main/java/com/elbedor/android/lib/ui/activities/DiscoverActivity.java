package com.elbedor.android.lib.ui.activities;

import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * The Discover screen; the geofence notification opens it as the root of a new task, so the app
 * setup runs in LaunchActivity.onCreate. Its stories come with the Discover area.
 */
public class DiscoverActivity extends ElbedorActivity {
}
