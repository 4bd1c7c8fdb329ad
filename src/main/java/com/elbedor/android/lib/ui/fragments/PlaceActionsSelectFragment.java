/*
 * Shows the place actions as a bottom-sheet list whose labels come from a string array resource. A
 * tap starts the matching MyListsDialogActivity intent, built for the place and came-from value
 * stored in the arguments, and then the sheet closes.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.MyListsDialogActivity;

/**
 * Actions for a saved place: go to its list, copy, move or unsave it, each in the lists dialog.
 */
public class PlaceActionsSelectFragment extends BottomSheetDialogFragment {

    /**
     * Argument keys used both by newInstance and at tap time.
     */
    private static final String ARG_PLACE = "place";
    private static final String ARG_CAME_FROM = "came_from";

    /**
     * The place and origin go into the arguments, which the framework restores when the fragment
     * is recreated.
     */
    public static PlaceActionsSelectFragment newInstance(Place place, String cameFrom) {
        PlaceActionsSelectFragment fragment = new PlaceActionsSelectFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PLACE, place);
        args.putString(ARG_CAME_FROM, cameFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.discover_place_actions)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read at tap time, so they come from the arguments even after the fragment was
                // recreated.
                final Place place = getArguments().getParcelable(ARG_PLACE);
                final String cameFrom = getArguments().getString(ARG_CAME_FROM);
                // The tapped position indexes this array directly, so the string array resource
                // must list exactly these four actions in this order.
                final Intent[] intents = {MyListsDialogActivity.getGoToListIntent(getContext(), place, cameFrom),
                        MyListsDialogActivity.getCopyToListIntent(getContext(), place, cameFrom),
                        MyListsDialogActivity.getMoveToListIntent(getContext(), place, cameFrom),
                        MyListsDialogActivity.getUnsaveIntent(getContext(), place, cameFrom)};
                startActivity(intents[position]);
                // The sheet is dismissed only after the next activity has been started.
                dismiss();
            }
        });
        return list;
    }
}
