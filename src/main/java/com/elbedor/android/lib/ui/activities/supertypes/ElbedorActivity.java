package com.elbedor.android.lib.ui.activities.supertypes;

/**
 * Base class of the app's screens: each runs the app setup, the default menu and the error
 * handling of LaunchActivity.
 */
public class ElbedorActivity extends LaunchActivity {
}
