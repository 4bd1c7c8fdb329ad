/*
 * Shows the saved places of one map in a ListView, where swiping a row away unsaves it and an undo
 * bar can restore it. The host must be a SavesActivity, because loadList pulls this map's saves
 * and the worldwide count from it. loadList runs after creation, a map switch, a dismissal and an
 * undo. A dismissal and its undo share lastDeletedSave and lastDeletedPosition, so only the latest
 * dismissal can be undone. Tapping a row opens the place screen, and on return that row is
 * rechecked against the local database.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jensdriller.libs.undobar.UndoBar;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.SavesActivity;
import com.elbedor.android.lib.ui.adapters.SavesListAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.listeners.SwipeDismissListViewTouchListener;

import java.util.List;

public class SavesFragment extends UlmFragment implements UndoBar.Listener, AdapterView.OnItemClickListener,
        View.OnTouchListener {

    private static final String ARG_MAP_ID = "ARG_MAP_ID";

    Context mContext;

    private SavesListAdapter mAdapter;
    MapObject selectedObject;
    /**
     * Set from the arguments; when it equals "saves_from_drawer", loadList always hides the
     * worldwide footer.
     */
    String cameFrom = "";

    private TextView tvFooterTitle;
    private View headerTitle, footer;
    private ListView listView;
    /**
     * These two fields hold the most recent dismissal for onUndo; a new dismissal overwrites them,
     * and onUndo clears lastDeletedSave after restoring it.
     */
    private MapObject lastDeletedSave = null;
    private int lastDeletedPosition;

    private int currentMapId;

    /**
     * While true, loadList returns at once without touching the adapter or the footer.
     */
    private boolean loadListLocked = false;

    public static SavesFragment newInstance(int mapId, String cameFrom) {
        SavesFragment frag = new SavesFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MAP_ID, mapId);
        // The origin string is stored under the key "saves_from_drawer", the same text that
        // loadList compares it against.
        args.putString("saves_from_drawer", cameFrom);

        frag.setArguments(args);

        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // try to get the map from arguments
        currentMapId = getArguments().getInt(ARG_MAP_ID);
        cameFrom = getArguments().getString("saves_from_drawer");

        Logger.i("SavesFragment.onCreateView", "currentMapId: " + currentMapId);

        View v = inflater.inflate(R.layout.fragment_saves, null);

        listView = (ListView) v.findViewById(R.id.fragment_saves_lv_observable);
        headerTitle = LayoutInflater.from(getActivity()).inflate(R.layout.view_saves_list_header_title, null);
        TextView tvHeaderTitle = (TextView)headerTitle.findViewById(R.id.view_saves_list_head_tv_summary);
        tvHeaderTitle.setText("");
        tvHeaderTitle.setTextSize(1.0f);

        // create the placeholder view
        View mPlaceholderView = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200);
        mPlaceholderView.setLayoutParams(lp);

        footer = LayoutInflater.from(getActivity()).inflate(R.layout.view_btn_saves_worldwide, null);
        footer.setOnTouchListener(this);
        tvFooterTitle = (TextView) footer.findViewById(R.id.view_btn_saves_worldwide_title);
        // Starts with a count of zero; loadList replaces the text with the real worldwide count.
        tvFooterTitle.setText(getResources().getQuantityString(R.plurals.saved_places_worldwide,
                0, 0));
        tvFooterTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSavesActivity().startSavesWorldwideActivity();
            }
        });

        // Added with isSelectable false, so taps on the footer do not reach onItemClick; its title
        // handles its own clicks.
        listView.addFooterView(footer, null, false);


        // Starts with no data; loadList just below fills it, which is why the adapter and the
        // footer must already exist at that point.
        mAdapter = new SavesListAdapter(getActivity(), null);
        listView.setAdapter(mAdapter);

        loadList();

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    // Positions arrive highest first, so removing one does not shift the indices
                    // still to be handled; subtracting the header count turns list positions into
                    // adapter positions.
                    onItemDismissed(position - listView.getHeaderViewsCount());
                }
            }
        });
        listView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        headerTitle.setOnTouchListener(this);
        listView.setOnScrollListener(touchListener.makeScrollListener());

        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    /**
     * Switches the list to another map and reloads it, through the same lock check as creation.
     */
    public void setCurrentMap(int mapId) {
        this.currentMapId = mapId;
        loadList();
    }

    /**
     * Loads the saves for the current map into the list, unless loading is locked.
     */
    private void loadList(){
        Logger.i("SavesFragment.loadList", "locked: " + loadListLocked);
        if (loadListLocked) {
            return;
        }

        // Both the adapter content and the footer visibility follow this list; for example, an
        // empty list hides the footer.
        List<MapObject> savesEnabled = getSavesActivity().getSavesForMapId(currentMapId);
        if (mAdapter != null) {
            mAdapter.updateSaves(savesEnabled);
        }
        // show or hide the footer if not coming from the drawer
        if (!cameFrom.equals("saves_from_drawer")) {
            if (savesEnabled.size() > 0) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
            if (tvFooterTitle != null) {
                int savesWorldWide = getSavesActivity().getSavesWorldWideCount();
                tvFooterTitle.setText(getResources().getQuantityString(R.plurals.saved_places_worldwide,
                        savesWorldWide, savesWorldWide));
            }
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    private SavesActivity getSavesActivity() {
        return (SavesActivity) getActivity();
    }

    /**
     * Takes an adapter position, with header rows already subtracted. The row is removed and
     * unsaved in the database at once; the undo bar only offers to reverse that for 5 seconds.
     */
    public void onItemDismissed(int position) {

        Logger.d("SavesFragment", "onItemDismissed");

        // create the undo bar
        MapObject item = mAdapter.getItem(position);

        new UndoBar.Builder(getActivity())
                .setMessage(getString(R.string.drawer_toast_undo_deleted, item.getLocalizedName()))
                .setListener(this)
                .setUndoToken(null) //set the token
                .setDuration(5000) //this overrides for how long the UndoBar is shown
                .show();

        // Removed before persisting so the row disappears immediately; loadList afterwards
        // refreshes the list and footer from the activity's data.
        mAdapter.remove(position);

        lastDeletedSave = item;
        lastDeletedPosition = position;
        lastDeletedSave.setSaved(false);

        // persist the unsaved state
        lastDeletedSave.persist(getActivity().getContentResolver(), false);

        loadList();
    }

    // Undo Bar methods
    @Override
    public void onHide(Parcelable token) {
        // Nothing to do here ..
    }

    @Override
    public void onUndo(Parcelable token) {

        Logger.d("SavesFragment", "onUndo");

        // isAdded guards getActivity, which returns null if the fragment was detached while the
        // bar was still showing.
        if (lastDeletedSave != null && isAdded()) {
            lastDeletedSave.setSaved(true);
            lastDeletedSave.persist(getActivity().getContentResolver(), false);
            // Reinserted at its old adapter position; loadList then refreshes the list and the
            // footer count.
            mAdapter.addItem(lastDeletedPosition, lastDeletedSave);
            lastDeletedSave = null;

            loadList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in the ListView position but not in the adapter, so they are
        // subtracted; with one header, list position 3 is adapter item 2.
        int pos = position - listView.getHeaderViewsCount();
        // Kept so that onActivityResult can recheck this item when the place screen returns.
        selectedObject = mAdapter.getItem(pos);
        FrameworkHelper.startViewPoiDetailActivity(getSavesActivity(), selectedObject, "saved places");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the views this listener is set on, which are the
        // footer and the header title.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the place screen, the item is reloaded from the local database. If it is
        // no longer saved there, it is dropped from the list.
        if(requestCode == FrameworkHelper.REQUEST_POI_DETAIL && selectedObject != null) {
            selectedObject.loadFromLocalDb(mContext.getContentResolver());
            if(!selectedObject.isSaved()) mAdapter.remove(selectedObject);

            // When no saves are left for this map, the host activity is closed.
            if(mAdapter.getCount() == 0) {
                ((SavesActivity)mContext).finish();
            }
        }
    }

}
