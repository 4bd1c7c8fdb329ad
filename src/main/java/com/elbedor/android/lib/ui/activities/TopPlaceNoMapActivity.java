package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * Shown when top places cannot be had here: answers "retry" or the map chosen (EXTRA_MAP_ID).
 */
public class TopPlaceNoMapActivity extends ElbedorActivity {

    public static final int RESULT_RETRY = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_place_no_map);
    }

    public void setRetryRsult() {
        setResult(RESULT_RETRY);
    }

    public void setSelectedMapId(int mapId) {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_MAP_ID", mapId));
    }
}
