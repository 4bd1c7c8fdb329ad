/*
 * Fills a plain ListView with HubLists chosen from all stored lists by the action and place(s) of
 * the MyListsDialogActivity it runs in, then acts on a tap and finishes that activity with
 * RESULT_OK. The activity supplies the action, the single place or the several places, the source
 * list id and the came-from value, so this fragment works only inside that activity. Copy, move
 * and unsave change the saved flag of each place's map object and write the place back.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.hub.entities.HubList;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.MyListsDialogActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists of MyListsDialogActivity. A saved place is in the list of each map it lies in, so a
 * copy or move offers the lists the places land in. A tap goes to the list, saves the places or
 * unsaves the place, then closes the dialog with RESULT_OK.
 */
public class MyListsFragment extends UlmFragment implements AdapterView.OnItemClickListener {

    /**
     * Index-aligned with the ListView rows, so a tap's position picks the list from here.
     */
    private final List<HubList> lists = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MyListsDialogActivity activity = (MyListsDialogActivity) getActivity();
        final Place place = activity.getPlace();
        for (HubList list : HubList.queryAll(activity.getContentResolver())) {
            // With no place, as in the multi-place actions, no list counts as holding it.
            final boolean holds = place != null && list.contains(place.getUniqueId());
            switch (activity.getAction()) {
                case GOTO_LIST:
                case UNSAVE:
                    // Go-to and unsave offer only the lists that already hold the place.
                    if (holds) lists.add(list);
                    break;
                case COPY:
                case MOVE_TO:
                    // Copy and move offer the lists that don't hold the place but take its map
                    // object.
                    if (!holds && list.takes(place.getMapObject())) lists.add(list);
                    break;
                case COPY_TO_MULTI:
                case MOVE_TO_MULTI:
                    // The multi-place actions offer every list except the source list that takes
                    // at least one of the places.
                    if (list.getId() != activity.getSourceListId() && takesAny(list, activity.getPlaces())) lists.add(list);
                    break;
                default:
                    // Any other action offers all lists.
                    lists.add(list);
            }
        }
        final ListView listView = new ListView(activity);
        // simple_list_item_1 with ArrayAdapter shows each HubList by its toString().
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, lists));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MyListsDialogActivity activity = (MyListsDialogActivity) getActivity();
        switch (activity.getAction()) {
            case COPY:
            case MOVE_TO:
                // The tapped position is not read for the save actions; copy and move do the same
                // thing, setting the saved flag on the place.
                save(activity.getPlace(), true);
                break;
            case COPY_TO_MULTI:
            case MOVE_TO_MULTI:
                for (Place place : activity.getPlaces()) save(place, true);
                break;
            case UNSAVE:
                save(activity.getPlace(), false);
                break;
            default:
                // Only go-to and any other action use the tapped list, with its id narrowed to
                // int.
                FrameworkHelper.startListSavesActivity(activity, (int) lists.get(position).getId(), activity.getCameFrom());
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * True as soon as one place fits; an empty list of places gives false.
     */
    private static boolean takesAny(HubList list, List<Place> places) {
        for (Place place : places) {
            if (list.takes(place.getMapObject())) return true;
        }
        return false;
    }

    private void save(Place place, boolean saved) {
        final ContentResolver cr = getActivity().getContentResolver();
        // The place is reloaded from the local database before its flag changes and it is
        // persisted again.
        place.loadFromLocalDb(cr);
        place.getMapObject().setSaved(saved);
        place.persist(cr);
    }
}
