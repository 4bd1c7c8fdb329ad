/*
 * Lists how many places are saved per map, with a leading row for saves that have no positive map
 * id, and shows an empty-state view when nothing is saved. loadSaves reads all saves grouped by
 * map id into the saves field, and getSavesCount then sums that field for the title. getSavesCount
 * must therefore run after loadSaves. onActivityResult repeats the load, so the list and the title
 * follow changes made on other screens. Tapping a row either opens that map's saves list or
 * returns the map id to the caller, depending on how the host was started.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.adapters.SavesListWorldwideAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SavesWorldwideFragment extends UlmFragment implements SavesListWorldwideAdapter.OnSaveListClickListener,
        SavesListWorldwideAdapter.OnSaveListCoverImageListener {

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the layout manager and
     * the adapter are built.
     */
    Context mContext;
    String cameFrom = "";

    private RecyclerView listView;
    private ScrollView svNoWorldwideSave;

    /**
     * Maps each map id to its saved objects; it is replaced on each loadSaves call.
     */
    private Map<Integer, List<MapObject>> saves;
    private SavesListWorldwideAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_saves_worldwide, null);

        listView = (RecyclerView) v.findViewById(R.id.fragment_saves_lv);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        svNoWorldwideSave = (ScrollView) v.findViewById(R.id.sv_no_worldwide_save);

        mAdapter = new SavesListWorldwideAdapter(mContext, loadSaves(), this, this);
        listView.setAdapter(mAdapter);

        // The title comes from the plural resource; for example, 4 saves in total fill the plural
        // form with 4. Each getSavesCount call also sets the empty-state view.
        getActivity().setTitle(getResources().getQuantityString(R.plurals.saved_places_worldwide, getSavesCount(), getSavesCount()));

        // Read from the host intent; null means the screen was not opened from the drawer, which
        // onItemClick checks before comparing.
        cameFrom = getActivity().getIntent().getStringExtra("saves_from_drawer");

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }


    @Override
    public void onItemClick (int position) {

        SavesMapData savesMapData = mAdapter.getItem(position);
        // From the drawer, a new activity shows that map's saves. Otherwise the host returns
        // RESULT_OK with EXTRA_MAP_ID and closes, leaving the choice to its caller.
        if (cameFrom!=null && cameFrom.equals("saves_from_drawer"))
            FrameworkHelper.startListSavesActivity((Activity) mContext, savesMapData.getMapId(), cameFrom);
        else {
            Intent i = new Intent();
            i.putExtra("EXTRA_MAP_ID",savesMapData.getMapId());
            ((Activity) mContext).setResult(Activity.RESULT_OK, i);
            ((Activity) mContext).finish();
        }

    }

    @Override
    public void onImageLoaded(int pos) {
        // RecyclerView throws if an item change is notified while it computes layout, so such
        // updates are skipped.
        if (mAdapter!=null && !listView.isComputingLayout()) {
            mAdapter.notifyItemChanged(pos);
        }
    }

    private List<SavesMapData> loadSaves() {
        // Stored in the field as well, because getSavesCount sums it afterwards.
        saves = HubDb.loadSavesPerMap(getActivity().getContentResolver(),false);

        SavesMapData worldwide = null;

        List<SavesMapData> maps = new ArrayList<>();

        for (Map.Entry<Integer, List<MapObject>> entry : saves.entrySet()) {
            int mapId = entry.getKey();
            if (mapId > 0) {
                try {
                    // Only maps found as downloaded get a row. A NotAvailableException skips the
                    // map, but its saves still count in getSavesCount.
                    String name = MapProvider.getInstance().getDownloadedMap(mapId).getIName();
                    maps.add(new SavesMapData(mapId, name, entry.getValue().size()));
                }
                catch (NotAvailableException e) {
                    e.printStackTrace();
                }
            } else {
                // A key that is not positive becomes the worldwide row, with id -1.
                worldwide = new SavesMapData(-1, "Worldwide Saves", entry.getValue().size());
            }
        }

        // sort map by name
        Collections.sort(maps);

        // Inserted after sorting so it stays first whatever its name. For example, maps "Rome" and
        // "berlin" sort as berlin, Rome, and then the worldwide row goes in front.
        if (worldwide!=null) maps.add(0,worldwide);

        for (SavesMapData s : maps) {
            Logger.i("SavesActivity.loadSaves()", "map: " + s.toString());
        }

        return maps;
    }


    /**
     * Sums the list sizes under every key of saves; for example, 2 saves in one map and 1
     * worldwide give 3. As a side effect it hides the empty-state view when the total is above
     * zero and shows it at zero.
     */
    public int getSavesCount() {
        int count = 0;
        for (Map.Entry<Integer, List<MapObject>> entry : saves.entrySet()) {
            count = count + entry.getValue().size();
        }
        if (count>0) svNoWorldwideSave.setVisibility(View.GONE);
        else svNoWorldwideSave.setVisibility(View.VISIBLE);
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result once the adapter exists, since the adapter is only built in
        // onCreateView.
        if (mAdapter!=null) {
            mAdapter.setSavesList(loadSaves());
            mAdapter.notifyDataSetChanged();
            ((Activity) mContext).setTitle(getResources().getQuantityString(R.plurals.saved_places_worldwide, getSavesCount(), getSavesCount()));
        }

    }

    /**
     * Row model for one map: its id, its display name and its number of saves.
     */
    public class SavesMapData implements Comparable<SavesMapData>{
        private int mapId;
        private String name;
        private int count;

        public SavesMapData(int mapId, String name, int count) {
            this.mapId = mapId;
            this.name = name;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public int getMapId() {
            return mapId;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "SavesMapData{" +
                    "mapId=" + mapId +
                    ", name='" + name + '\'' +
                    ", count=" + count +
                    '}';
        }

        @Override
        public int compareTo(SavesMapData o) {
            // Orders rows by name, ignoring case; Collections.sort in loadSaves uses this order.
            return this.name.compareToIgnoreCase(o.name);
        }
    }

}
