package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.maps.MapManager;
import com.elbedor.android.lib.maps.model.DownloadedMap;
import com.elbedor.android.lib.poi.GeoPoint;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.TopPoiFragment;

/**
 * Top places around EXTRA_VISIBLE_MAP_CENTER (in EXTRA_MAP_ID). Without a map there and without a
 * connection it first asks TopPlaceNoMapActivity to retry or to choose a downloaded map.
 */
public class TopPoiActivity extends ElbedorActivity {

    private static final int REQUEST_NO_MAP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_poi);
        if (savedInstanceState == null) {
            showTopPlaces();
        }
    }

    private void showTopPlaces() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (MapManager.getInstance().getRenderableDownloadedMap(getIntent().getIntExtra("EXTRA_MAP_ID", 0)) == null
                && (network == null || !network.isConnected())) {
            startActivityForResult(new Intent(this, TopPlaceNoMapActivity.class), REQUEST_NO_MAP);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_top_poi, new TopPoiFragment()).commit();
        }
    }

    public void launchPlaceScreen(Place place) {
        FrameworkHelper.startViewPoiDetailActivity(this, place.getMapObject(), "top_places");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NO_MAP) {
            if (resultCode == RESULT_OK) {
                DownloadedMap map = MapManager.getInstance().getRenderableDownloadedMap(data.getIntExtra("EXTRA_MAP_ID", 0));
                getIntent().putExtra("EXTRA_MAP_ID", map.getMapId())
                        .putExtra("EXTRA_VISIBLE_MAP_CENTER", new GeoPoint(map.getLastLat(), map.getLastLng()))
                        .removeExtra("EXTRA_SEARCH_VISIBLE_MAP_AREA_BBOX");
                showTopPlaces();
            } else if (resultCode == TopPlaceNoMapActivity.RESULT_RETRY) {
                showTopPlaces();
            } else {
                finish();
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_top_poi);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
