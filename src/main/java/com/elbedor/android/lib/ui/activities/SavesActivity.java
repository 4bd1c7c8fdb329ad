/*
 * Shows the user's saved places for one downloaded map, for all maps, or a placeholder when there
 * are none. The saves of every map are loaded once from HubDb. Each onResume runs loadMapData,
 * which uses mCurrentMapId (0 no map, -1 worldwide, positive a downloaded map) to set the title
 * and choose between SavesFragment and SavesNoSavesInMapFragment. A SavesFragment already shown is
 * told the new map id instead of being replaced. A result from the worldwide screen only changes
 * mCurrentMapId, and the onResume that follows applies it.
 */
package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.SavesFragment;
import com.elbedor.android.lib.ui.fragments.SavesNoSavesInMapFragment;

import java.util.List;
import java.util.Map;

public class SavesActivity extends ElbedorActivity {

    public static final String EXTRA_MAP_ID = "EXTRA_MAP_ID";
    public static final int REQUEST_SAVES_WORLDWIDE = 77;

    private SavesFragment fragSaves;
    /**
     * Saves grouped by map id. They are loaded on first access and are not reloaded by this
     * activity afterwards.
     */
    private Map<Integer, List<MapObject>> savesWorldWide;
    private int mCurrentMapId;
    private DownloadedMap mCurrentMap;
    private String cameFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saves);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Defaults to 0, the no-map case, when the extra is absent.
        this.mCurrentMapId = getIntent().getIntExtra(EXTRA_MAP_ID, 0);
        // Null when the extra is absent. It is only passed on to new SavesFragment instances.
        cameFrom = getIntent().getStringExtra("saves_from_drawer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMapData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void loadMapData() {
        this.getSavesWorldWide();
        // Cleared first. If the map lookup below fails, mCurrentMap stays null, the name falls
        // back to the app name and showSavesFragment picks the placeholder.
        this.mCurrentMap = null;
        // map id 0: no map, -1: worldwide saves
        if (this.mCurrentMapId == 0) {
            setTitle(getString(R.string.saves_title_saved_places_in_map, CityMaps2GoApplication.get().getAppName()));
            showFragment(SavesNoSavesInMapFragment.newInstance(getCurrentMapName(), getSavesWorldWideCount()));
        } else {
            if (this.mCurrentMapId > 0) {
                try {
                    this.mCurrentMap = MapProvider.getInstance().getDownloadedMap(this.mCurrentMapId);
                    setTitle(getString(R.string.saves_title_saved_places_in_map, getCurrentMapName()));
                } catch (NotAvailableException e) {
                    e.printStackTrace();
                }
            } else {
                // Any negative id gets the worldwide title, but only -1 has a list branch in
                // showSavesFragment; other negative ids end on the placeholder.
                setTitle(getString(R.string.saves_title_saved_places_in_map, "Worldwide"));
            }
            showSavesFragment();
        }
    }

    private Map<Integer, List<MapObject>> getSavesWorldWide() {
        if (this.savesWorldWide == null) {
            this.savesWorldWide = HubDb.loadSavesPerMap(getContentResolver(), false);
        }
        return this.savesWorldWide;
    }

    public List<MapObject> getSavesForMapId(int mapId) {
        final Map<Integer, List<MapObject>> savesWorldwide = getSavesWorldWide();
        return savesWorldwide != null ? savesWorldwide.get(mapId) : null;
    }

    private void showSavesFragment() {
        Map<Integer, List<MapObject>> saves = getSavesWorldWide();
        // A map's list is shown only if the cache has an entry for its id. A map with id 12 and no
        // entry gets the placeholder instead.
        if (saves != null && this.mCurrentMap != null && saves.containsKey(this.mCurrentMap.getMapId())) {
            if (this.fragSaves == null) {
                showFragment(SavesFragment.newInstance(this.mCurrentMap.getMapId(), cameFrom));
            } else {
                this.fragSaves.setCurrentMap(this.mCurrentMap.getMapId());
            }
        } else if (saves != null && this.mCurrentMapId == -1 && saves.containsKey(-1)) {
            if (this.fragSaves == null) {
                showFragment(SavesFragment.newInstance(-1, cameFrom));
            } else {
                this.fragSaves.setCurrentMap(-1);
            }
        } else {
            showFragment(SavesNoSavesInMapFragment.newInstance(getCurrentMapName(), getSavesWorldWideCount()));
        }
    }

    private void showFragment(final Fragment fragment) {
        // Kept while it is the one shown, so the next resume reuses it.
        this.fragSaves = fragment instanceof SavesFragment ? (SavesFragment) fragment : null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rlContainer, fragment);
        // commitAllowingStateLoss lets the swap run even after the state has been saved, as can
        // happen when it is triggered around onResume.
        transaction.commitAllowingStateLoss();
    }

    public void startSavesWorldwideActivity() {
        final Intent intent = new Intent(getApplicationContext(), SavesWorldwideActivity.class);
        // The map picked there comes back through onActivityResult as EXTRA_MAP_ID.
        startActivityForResult(intent, REQUEST_SAVES_WORLDWIDE);
    }

    public int getSavesWorldWideCount() {
        int result = 0;
        Map<Integer, List<MapObject>> saves = getSavesWorldWide();
        if (saves != null) {
            for (Map.Entry<Integer, List<MapObject>> entry : saves.entrySet()) {
                // Sums the list sizes of all entries; lists of 3 and 2 give 5.
                result += entry.getValue().size();
            }
        }
        return result;
    }

    private String getCurrentMapName() {
        return this.mCurrentMap != null ? this.mCurrentMap.getIName() : CityMaps2GoApplication.get().getAppName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing EXTRA_MAP_ID reads as 0, the no-map case. Other results go to the fragment
        // currently in rlContainer before the base class sees them.
        if (requestCode == REQUEST_SAVES_WORLDWIDE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            this.mCurrentMapId = data.getExtras().getInt(EXTRA_MAP_ID);
        } else {
            getSupportFragmentManager().findFragmentById(R.id.rlContainer).onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
