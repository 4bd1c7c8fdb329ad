package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.RuntimePermissionHelper;
import com.elbedor.android.lib.common.helpers.TrackingHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.DrawerFragment;
import com.elbedor.android.lib.ui.fragments.ElbedorMapFragment;

/**
 * The map screen: the map fragment, and the drawer with the downloaded guides. Its intent is
 * read and rewritten by the map fragment, so a new intent replaces it.
 */
public class MapActivity extends ElbedorActivity implements ElbedorMapFragment.OnMapInCenterListener {

    private ElbedorMapFragment mapFragment;
    private DrawerFragment drawerFragment;
    private DrawerLayout drawerLayout;
    private View btnClearSearchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_map);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mapFragment = (ElbedorMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        btnClearSearchResults = findViewById(R.id.btn_clear_search_results);
        btnClearSearchResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapFragment.clearPinsOverlay();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /** After the fragments have resumed, so the map view has its listeners. */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mapFragment == null) return;
        refreshClearSearchResultsButton();
        mapFragment.showMap();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (mapFragment == null || !mapFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RuntimePermissionHelper.REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mapFragment.findMyLocation();
        }
    }

    @Override
    public void onToolbarUpdated(int newMapID, int oldMapID) {
        setSelectedMapId(newMapID);
    }

    /** The title names the map; the drawer marks it. */
    public void setSelectedMapId(int mapId) {
        String title = getString(R.string.app_name);
        try {
            if (mapId > 0) title = MapProvider.getInstance().getAvailableMap(mapId).getIName();
        } catch (NotAvailableException e) {
            // unknown map: the app name stays
        }
        setTitle(title);
        if (drawerFragment != null) drawerFragment.setSelectedMapId(mapId);
    }

    public void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }

    public DrawerFragment getDrawerFragment() {
        return drawerFragment;
    }

    /** Shown while search results are on the map. */
    public void refreshClearSearchResultsButton() {
        btnClearSearchResults.setVisibility(getIntent().getBooleanExtra(ElbedorMapFragment.EXTRA_SHOW_ON_MAP, false) ? View.VISIBLE : View.GONE);
    }

    /** Tells the hub where the user is, at most every 30 minutes. */
    public void runReportUserUsageTask() {
        final PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        final long now = System.currentTimeMillis();
        final Location location = LocationEngine.getInstance(this).getLastLocation();
        if (location == null || now - prefs.getLastUserUsageEventLocationTime() <= 1800000L) return;
        TrackingManager.getInstance().tagEvent(TrackingManager.TrackingTarget.HUB_ONLY, "HUB_USER_USAGE_EVENT_LOCATION",
                TrackingHelper.getHubUserUsageEventLocation(String.valueOf(now), String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy())));
        prefs.setLastUserUsageEventLocationTime(now);
    }
}
