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

/**
 * Actions for a saved place: go to its list, copy, move or unsave it, each in the lists dialog.
 */
public class PlaceActionsSelectFragment extends BottomSheetDialogFragment {

    private static final String ARG_PLACE = "place";
    private static final String ARG_CAME_FROM = "came_from";
    // The lists dialog (saves) by class name, with its actions and extras.
    private static final String MY_LISTS_DIALOG_ACTIVITY = "com.elbedor.android.lib.ui.activities.MyListsDialogActivity";
    private static final String[] ACTIONS = {"GOTO_LIST", "COPY", "MOVE_TO", "UNSAVE"};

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
                startActivity(new Intent().setClassName(getContext(), MY_LISTS_DIALOG_ACTIVITY).setAction(ACTIONS[position])
                        .putExtra("EXTRA_PLACE", (Place) getArguments().getParcelable(ARG_PLACE))
                        .putExtra("EXTRA_CAME_FROM", getArguments().getString(ARG_CAME_FROM)));
                dismiss();
            }
        });
        return list;
    }
}
