package com.elbedor.android.lib.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

import java.util.List;
import java.util.Map;

/**
 * One row per map with saves (SavesWorldwideFragment). Returns the chosen map id as "EXTRA_MAP_ID",
 * or, started with "saves_from_drawer", opens that map's saves itself.
 */
public class SavesWorldwideActivity extends ElbedorActivity {

    private Map<Integer, List<MapObject>> savesWorldWide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saves_worldwide);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** The saves of one map, null when there are none; loaded once, like SavesActivity's. */
    public List<MapObject> getSavesForMapId(int mapId) {
        if (savesWorldWide == null) {
            savesWorldWide = HubDb.loadSavesPerMap(getContentResolver(), false);
        }
        return savesWorldWide.get(mapId);
    }
}
