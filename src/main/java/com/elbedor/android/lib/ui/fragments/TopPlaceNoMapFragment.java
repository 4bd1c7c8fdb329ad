/*
 * Shows a screen explaining that offline search is impossible, with either a hint to download a
 * map or a list of downloaded maps to pick from. The views are found once in onCreateView, while
 * onResume rereads the map list each time so the screen matches the current maps. Both ways out
 * report to the hosting TopPlaceNoMapActivity: the retry button sets its retry result, a map tap
 * stores the chosen map id, and each then finishes the activity.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.maps.MapDownloadHelper;
import com.elbedor.android.lib.maps.MapManager;
import com.elbedor.android.lib.maps.model.DownloadedMap;
import com.elbedor.android.lib.ui.activities.TopPlaceNoMapActivity;
import com.elbedor.android.lib.ui.adapters.DownloadedMapsAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.ElbedorFragment;

import java.util.ArrayList;
import java.util.Collection;

public class TopPlaceNoMapFragment extends ElbedorFragment {

    private TextView tvHeader;
    private TextView tvHint;
    private ImageView ivHint;
    private RecyclerView rvMaps;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_place_no_map, container, false);

        tvHeader = rootView.findViewById(R.id.tv_top_places_no_map_header);

        View btnRetry = rootView.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the host is not a TopPlaceNoMapActivity, or is already finishing, the tap is
                // ignored.
                Activity activity = getActivity();
                // The retry result is set before finish() so the activity closes with it already
                // in place.
                if (activity instanceof TopPlaceNoMapActivity && !activity.isFinishing()) {
                    ((TopPlaceNoMapActivity) activity).setRetryRsult();
                    activity.finish();
                }
            }
        });

        tvHint = rootView.findViewById(R.id.tv_top_places_no_map_hint);
        ivHint = rootView.findViewById(R.id.iv_top_places_no_map_hint);

        rvMaps = (RecyclerView) rootView.findViewById(R.id.rv_top_places_no_map_offline_maps);
        // Only the layout manager is set here; the adapter is attached in onResume once the map
        // list is known.
        rvMaps.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queried on every resume rather than once, so the header, hint and visibility of list and
        // image follow the current set of renderable maps.
        Collection<DownloadedMap> maps = MapManager.getInstance().getRenderableDownloadedMaps();
        // With no maps there is nothing to choose, so the list is hidden and the hint image asks
        // for a download instead.
        if (maps.isEmpty()) {

            tvHeader.setText(R.string.cannot_search_offline_no_maps);
            tvHint.setText(R.string.top_places_download_a_map);
            rvMaps.setVisibility(View.GONE);
            ivHint.setVisibility(View.VISIBLE);

        } else {

            tvHeader.setText(R.string.cannot_search_offline_has_maps);
            tvHint.setText(R.string.top_places_choose_offline_map);
            rvMaps.setVisibility(View.VISIBLE);
            ivHint.setVisibility(View.GONE);

            // A new adapter is built on every resume from a list copy of the collection, replacing
            // any earlier one; map taps come back through the listener passed to
            // MapDownloadHelper.
            rvMaps.setAdapter(new DownloadedMapsAdapter(
                    new ArrayList<>(maps),
                    false,
                    new MapDownloadHelper(getContext(), "not_filled", new MapDownloadHelper.MapInteractionListener() {
                                @Override
                                public void onMapClicked(final DownloadedMap map) {
                                    // The chosen map's id is handed to the host activity before it
                                    // is finished, so the id is in place when the activity closes.
                                    final Activity activity = getActivity();
                                    if (activity instanceof TopPlaceNoMapActivity) {
                                        ((TopPlaceNoMapActivity) activity).setSelectedMapId(map.getMapId());
                                    }
                                    activity.finish();
                                }
                            })));


        }
    }
}
