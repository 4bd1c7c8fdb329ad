package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * The launcher: runs the app setup, counts the start and opens the map with the current, first
 * or guide map.
 */
public class AppLaunchActivity extends ElbedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, true);
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }
}
