package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;

import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.poi.entities.Place;

/**
 * The lists dialog for a place from a Discover story that is not saved yet: a list picked saves the
 * place there, and the save counts in the Discover statistics.
 */
public class AddToListActivity extends MyListsDialogActivity {

    public static Intent getDefaultIntent(Context ctx, Place place, HubMessage message, String cameFrom, String extra) {
        return getCopyToListIntent(ctx, place, cameFrom).setClass(ctx, AddToListActivity.class);
    }

    @Override
    public void finish() {
        if (getPlace() != null && getPlace().isSaved(getContentResolver())) {
            final PreferenceHelper prefs = PreferenceHelper.getInstance(this);
            prefs.setSavedDiscoverPoi(true);
            prefs.setNumberSavedDiscoverPoi(prefs.getNumberSavedDiscoverPoi() + 1);
        }
        super.finish();
    }
}
