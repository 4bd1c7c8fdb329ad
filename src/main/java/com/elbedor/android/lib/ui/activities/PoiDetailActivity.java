package com.elbedor.android.lib.ui.activities;

import android.os.Bundle;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.PoiDetailFragment;

/**
 * The place screen, for the intent extras EXTRA_MAP_OBJECT, EXTRA_CAME_FROM and, when opened from
 * a recommendation, EXTRA_NUM_POI_RECOMMENDATION_HOPS.
 */
public class PoiDetailActivity extends ElbedorActivity {

    private MapObject mapObject;
    private String cameFrom;
    private Integer numPoiRecommendationHops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapObject = getIntent().getParcelableExtra("EXTRA_MAP_OBJECT");
        cameFrom = getIntent().getStringExtra("EXTRA_CAME_FROM");
        if (getIntent().hasExtra("EXTRA_NUM_POI_RECOMMENDATION_HOPS")) {
            numPoiRecommendationHops = getIntent().getIntExtra("EXTRA_NUM_POI_RECOMMENDATION_HOPS", 0);
        }
        setContentView(R.layout.activity_poi_detail);
    }

    public PoiDetailFragment getFragment() {
        return (PoiDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_poi_detail);
    }

    public MapObject getMapObject() {
        return mapObject;
    }

    public String getCameFrom() {
        return cameFrom;
    }

    /** null when not opened from a recommendation. */
    public Integer getNumPoiRecommendationHops() {
        return numPoiRecommendationHops;
    }
}
