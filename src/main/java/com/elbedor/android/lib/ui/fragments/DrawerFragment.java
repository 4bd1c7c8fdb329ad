package com.elbedor.android.lib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.views.DrawerMyGuideView;

/**
 * The map screen's drawer: one row per downloaded guide. A tap shows the guide on the map; delete
 * removes it from the device. Updates and article downloads are not part of this build.
 */
public class DrawerFragment extends UlmFragment implements DrawerMyGuideView.MyGuideActionInterface {

    private LinearLayout llGuides;
    private int selectedMapId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        llGuides = (LinearLayout) view.findViewById(R.id.drawer_ll_guides);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        llGuides.removeAllViews();
        for (int mapId : MapProvider.getInstance().getDownloadedMapIds()) {
            final DrawerMyGuideView row = new DrawerMyGuideView(getActivity(), this);
            row.setData(mapId, DrawerMyGuideView.MODE_NORMAL);
            row.setBackgroundResource(R.drawable.bg_drawer_row);
            row.setActivated(mapId == selectedMapId);
            llGuides.addView(row);
        }
    }

    public void setSelectedMapId(int mapId) {
        selectedMapId = mapId;
        for (int i = 0; i < llGuides.getChildCount(); i++) {
            final DrawerMyGuideView row = (DrawerMyGuideView) llGuides.getChildAt(i);
            row.setActivated(row.getMapId() == mapId);
        }
    }

    @Override
    public void onMyGuideClicked(int mapId) {
        startActivity(new Intent(getActivity(), MapActivity.class).setAction(ElbedorMapFragment.ACTION_VIEWMAP)
                .putExtra("EXTRA_FOCUS_MAP_ID", mapId));
        ((MapActivity) getActivity()).closeDrawer();
    }

    @Override
    public void onMyGuideRemoved(int mapId) {
        try {
            MapProvider.getInstance().deleteDownloadedMap(mapId);
        } catch (NotAvailableException e) {
            Logger.w("DrawerFragment.onMyGuideRemoved", e);
        }
        refresh();
    }

    @Override
    public void onMyGuideRefreshed(int oldMapId, int newMapId, boolean reuseTiles, boolean includeWiki, boolean largeDownload) {
    }

    @Override
    public void onMyGuideDownloadArticles(int mapId, int replacementMapId) {
    }

    @Override
    public void onMyGuideDownloadCanceled(int mapId) {
    }
}
