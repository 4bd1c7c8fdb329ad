package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.model.mapobject.MapObjectUtilities;
import com.elbedor.android.lib.model.mapobject.PublicPersistableMapObject;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * Saves a story's place and counts it for the Discover save statistics, then closes. The app
 * keeps one list of saves, so there is no list to pick.
 */
public class AddToListActivity extends ElbedorActivity {

    private static final String EXTRA_PLACE = "EXTRA_PLACE";
    private static final String EXTRA_CAME_FROM = "EXTRA_CAME_FROM";

    public static Intent getDefaultIntent(Context ctx, Place place, HubMessage message, String cameFrom, String extra) {
        return new Intent(ctx, AddToListActivity.class).putExtra(EXTRA_PLACE, place).putExtra(EXTRA_CAME_FROM, cameFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        Place place = getIntent().getParcelableExtra(EXTRA_PLACE);
        if (place != null && !place.isSaved(getContentResolver())) {
            PublicPersistableMapObject mapObject = place.getMapObject();
            mapObject.setSaved(true);
            mapObject.persist(getContentResolver(), false);
            MapObjectUtilities.tagSaveEvent(mapObject, getIntent().getStringExtra(EXTRA_CAME_FROM), null);
            PreferenceHelper prefs = PreferenceHelper.getInstance(this);
            prefs.setSavedDiscoverPoi(true);
            prefs.setNumberSavedDiscoverPoi(prefs.getNumberSavedDiscoverPoi() + 1);
        }
        finish();
    }
}
