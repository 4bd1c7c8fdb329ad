/*
 * Shows a POI's images in a swipeable pager, taking the image list and starting page from the
 * hosting PoiDetailImagePagerActivity; the cast means it only works inside that activity.
 */
package com.elbedor.android.lib.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.PoiDetailImagePagerActivity;
import com.elbedor.android.lib.ui.adapters.PoiDetailImagePagerAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.views.TouchImageViewPager;

public class PoiDetailImagePagerFragment extends UlmFragment {
	
	private PoiDetailImagePagerAdapter mAdapter;
	private TouchImageViewPager mViewPager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_poi_detail_image_pager, container, false);
		mViewPager = (TouchImageViewPager) root.findViewById(R.id.pager);
		mAdapter = new PoiDetailImagePagerAdapter(getActivity(), ((PoiDetailImagePagerActivity)getActivity()).getImages());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(((PoiDetailImagePagerActivity)getActivity()).getPosition());
		
		return root;
	}
	
	/**
	 * Current page for the host, or 0 before the view and pager exist.
	 */
	public int getPagerPosition() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}
}
