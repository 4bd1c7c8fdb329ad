/*
 * Reads a map object, an image URL and an origin tag from string-keyed intent extras before
 * setting its layout, and exposes them unchanged through getters.
 */
package com.elbedor.android.lib.ui.activities;

import android.os.Bundle;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

public class PoiInfoDetailActivity extends ElbedorActivity {

    MapObject mapObject;
    String imageUrl;
    String cameFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extra missing from the intent leaves its field null, and the matching getter then
        // returns null.
        cameFrom = getIntent().getStringExtra("EXTRA_CAME_FROM");
        mapObject = getIntent().getParcelableExtra("EXTRA_MAP_OBJECT");
        imageUrl = getIntent().getStringExtra("EXTRA_POI_IMAGE");
        setContentView(R.layout.activity_poi_info_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public String getCameFrom() {
        return cameFrom;
    }

    public MapObject getMapObject() {
        return mapObject;
    }

    public String getImage() {
        return imageUrl;
    }
}
