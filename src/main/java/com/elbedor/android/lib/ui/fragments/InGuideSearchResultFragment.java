/*
 * Shows in-guide search results in tabs for the LOCAL, REGION and WORLDWIDE modes, or only the
 * first two in the guide app, each tab being an InGuideSearchResultListFragment built with the
 * current query and the visible map bounds from the activity's intent. SectionsPagerAdapter
 * records each instantiated tab in registeredFragments, so setSearchQuery can push a new query to
 * live tabs and onActivityResult can pass results on. setPrimaryItem tracks the active tab, which
 * decides whether the show-on-map button is visible and whose results showOnMap sends to the map.
 * setSearchQuery uses the adapter, so onCreateView must have run first.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.maps.MapAnnotation;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.InGuideSearchActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;

import java.util.List;

public class InGuideSearchResultFragment extends UlmFragment implements View.OnClickListener {

	private String searchQuery;
	private SectionsPagerAdapter mTabPagerAdapter;
    private VisibleMapAreaBBox visibleMapBBox;
    private ImageView btnShowOnMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("InGuideSearchResultFragment.onCreateView");

        View v = inflater.inflate(R.layout.fragment_inguide_search_result, null);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tl_guide_search);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);

        btnShowOnMap = (ImageView) v.findViewById(R.id.btnShowOnMap);
        btnShowOnMap.setOnClickListener(this);

        visibleMapBBox = getActivity().getIntent().getParcelableExtra(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB);
        // A limit of three covers every tab, so all of them stay instantiated and registered to
        // receive query updates.
        viewPager.setOffscreenPageLimit(3);
		mTabPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        viewPager.setAdapter(mTabPagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
		// Opens on the REGION tab, index 1.
		viewPager.setCurrentItem(searchModeToTabIndex(InGuideSearchActivity.SearchMode.REGION));

		return v;
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShowOnMap) {
            showOnMap();
        }
    }


    /**
     * Does nothing without an active tab or with no results; otherwise each result becomes an
     * annotation with its id, coordinates and localized name, and the map is opened asking to show
     * them and zoom out.
     */
    private void showOnMap() {
        InGuideSearchResultListFragment fragment = mTabPagerAdapter.getActiveFragment();
        if (fragment == null) {
            return;
        }
        List<MapObject> pois = fragment.getItems();
        if (pois != null && !pois.isEmpty()) {
            MapAnnotation[] annotations = new MapAnnotation[pois.size()];
            for (int i = 0; i < pois.size(); i++) {
                MapObject mo = pois.get(i);
                annotations[i] = new MapAnnotation(mo.getUniqueId(), mo.getLat(), mo.getLng(), 1, mo.getLocalizedName());
            }

            Bundle payload = new Bundle();
            payload.putBoolean(ElbedorMapFragment.EXTRA_SHOW_ON_MAP, true);
            payload.putParcelableArray(ElbedorMapFragment.EXTRA_SHOW_ON_MAP_POIS, annotations);
            payload.putBoolean(ElbedorMapFragment.EXTRA_SHOW_ON_MAP_SHOULD_ZOOMOUT, true);
            FrameworkHelper.startViewMapActivity(getActivity(), getInGuideSearchActivity().getMapId(), payload);
        }

    }

    private InGuideSearchActivity getInGuideSearchActivity() {
        return ((InGuideSearchActivity) getActivity());
    }
	
	/**
	 * The stored query is used by tabs created later through getItem; tabs already created are
	 * updated directly, and any that are not registered, such as index 2 in the guide app, return
	 * null and are skipped.
	 */
	public void setSearchQuery(String searchQuery){
		this.searchQuery = searchQuery;
		InGuideSearchResultListFragment f;
		f = mTabPagerAdapter.getRegisteredFragment(0);
		if(f != null){
			f.setSearchQuery(searchQuery);
		}
		f = mTabPagerAdapter.getRegisteredFragment(1);
		if(f != null){
			f.setSearchQuery(searchQuery);
		}
		f = mTabPagerAdapter.getRegisteredFragment(2);
		if(f != null){
			f.setSearchQuery(searchQuery);
		}
	}


	private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private int activeItem = -1;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
            // The guide app gets two tabs, LOCAL and REGION, so WORLDWIDE never appears there.
            if (CityMaps2GoApplication.get().isGuideApp()) {
                return 2;
            } else {
                return 3;
            }
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the pager has no fragment for the position yet, so a new tab takes
			// the query stored at that moment.
			return InGuideSearchResultListFragment.newInstance(tabIndexToSearchMode(position), searchQuery, visibleMapBBox);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment whether it was just created or found already attached, keyed by
            // tab position.
            registeredFragments.put(position, fragment);
            return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is dropped before the page is destroyed, so lookups never return a
			// torn-down tab.
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

        public InGuideSearchResultListFragment getRegisteredFragment(int position) {
            return (InGuideSearchResultListFragment) registeredFragments.get(position);
        }

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (tabIndexToSearchMode(position)) {
			case LOCAL:
				title = getResources().getString(R.string.search_local);
				break;
			case REGION:
				title = getResources().getString(R.string.search_region);
				break;
			case WORLDWIDE:
				title = getResources().getString(R.string.search_worldwide);
				break;
			}
			return title;
		}

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Acts only when the active tab changes; WORLDWIDE hides the show-on-map button and
            // the other tabs show it.
            if (activeItem != position) {
                activeItem = position;
                btnShowOnMap.setVisibility(tabIndexToSearchMode(activeItem) == InGuideSearchActivity.SearchMode.WORLDWIDE ? View.GONE : View.VISIBLE);
            }
        }

        public InGuideSearchResultListFragment getActiveFragment() {
            // Stays -1 until the pager first sets a primary item, so showOnMap returns early
            // before then.
            return activeItem >= 0 ? getRegisteredFragment(activeItem) : null;
        }
	}
	
	/**
	 * Tab position to live tab fragment, filled and emptied by the adapter's instantiate and
	 * destroy calls.
	 */
	SparseArray<Fragment> registeredFragments = new SparseArray<>();

	/**
	 * Inverse of tabIndexToSearchMode: LOCAL 0, REGION 1, WORLDWIDE 2.
	 */
	private int searchModeToTabIndex(InGuideSearchActivity.SearchMode mode) {
		int tabIndex = -1;
		switch (mode) {
		case LOCAL:
			tabIndex = 0;
			break;
		case REGION:
			tabIndex = 1;
			break;
		case WORLDWIDE:
			tabIndex = 2;
			break;
		default:
			throw new RuntimeException("SearchMode not handled in switch statement!");
		}
		return tabIndex;
	}

	/**
	 * Any index outside 0..2 throws, so the page count must stay at three or fewer.
	 */
	private InGuideSearchActivity.SearchMode tabIndexToSearchMode(int tabIndex) {
		InGuideSearchActivity.SearchMode mode;
		switch (tabIndex) {
		case 0:
			mode = InGuideSearchActivity.SearchMode.LOCAL;
			break;
		case 1:
			mode = InGuideSearchActivity.SearchMode.REGION;
			break;
		case 2:
			mode = InGuideSearchActivity.SearchMode.WORLDWIDE;
			break;
		default:
			throw new RuntimeException("tabIndex not handled in switch statement!");
		}
		return mode;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the tab fragments, looking each one up by position key from 0 up
		// to the number registered.
		for(int i = 0; i < registeredFragments.size(); i++){
			registeredFragments.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}
}
