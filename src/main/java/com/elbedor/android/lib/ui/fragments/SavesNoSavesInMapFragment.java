/*
 * Empty-state screen for a map with no saved places: it names the map and, when saves exist
 * elsewhere, shows their worldwide count as a link. newInstance puts the map name and count into
 * the arguments, and onCreateView reads them and passes them to showData. A tap on the link asks
 * the host, which must be a SavesActivity, to open the worldwide list.
 */
package com.elbedor.android.lib.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.SavesActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;

public class SavesNoSavesInMapFragment extends UlmFragment implements View.OnClickListener{

    private static final String ARG_MAP_NAME = "ARG_MAP_NAME";
    private static final String ARG_SAVES_COUNT = "ARG_SAVES_COUNT";

    private ScrollView scrollView;
    private RelativeLayout rlOtherGuide;
    private TextView tvTitle, tvSummary;
    private TextView tvOtherGuides;

    public static SavesNoSavesInMapFragment newInstance(String mapName, int savesCount) {
        SavesNoSavesInMapFragment frag = new SavesNoSavesInMapFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MAP_NAME, mapName);
        args.putInt(ARG_SAVES_COUNT, savesCount);

        frag.setArguments(args);

        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_saves_no_saves_in_map, null);

        tvTitle = (TextView) v.findViewById(R.id.fragment_saves_no_saves_in_map_title);
        tvSummary = (TextView) v.findViewById(R.id.fragment_saves_no_saves_in_map_summary);

        tvOtherGuides = (TextView) v.findViewById(R.id.fragment_saves_no_saves_in_map_other_guides);
        rlOtherGuide = (RelativeLayout) v.findViewById(R.id.rl_saves_no_saves_bottom_view);
        tvOtherGuides.setOnClickListener(this);

        scrollView = (ScrollView) v.findViewById(R.id.fragment_saves_no_saves_in_map_scroll_view);

        String mapName = getArguments().getString(ARG_MAP_NAME);

        // Defaults to 0 when the argument is absent, which hides the link row.
        int savesCount = getArguments().getInt(ARG_SAVES_COUNT,0);

        showData(mapName,savesCount);

        return v;
    }

    private void showData(String mapName, int savesCount) {

        tvTitle.setText(getString(R.string.saves_no_saved_places_in_city,mapName));

        tvSummary.setText(getString(R.string.saves_there_are_no_saved_places_in_map, mapName));

        // With zero saves the whole bottom row is hidden. Otherwise the count both picks the
        // plural form and fills it in; a count of 1, for example, gives the singular form with 1.
        if (savesCount==0) rlOtherGuide.setVisibility(View.GONE);
        else {
            tvOtherGuides.setText(getResources().getQuantityString(R.plurals.saved_places_worldwide, savesCount, savesCount));
        }

    }

    private SavesActivity getSavesActivity() {
        return (SavesActivity)getActivity();
    }

    @Override
    public void onClick(View v) {

        // Only the other-guides text is registered with this listener, and the id check keeps any
        // other view from opening the worldwide screen.
        if (v.getId()==R.id.fragment_saves_no_saves_in_map_other_guides)
            getSavesActivity().startSavesWorldwideActivity();
    }
}
