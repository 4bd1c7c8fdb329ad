/*
 * Shows one POI header image on a detail screen. When both URLs are given, the small one is loaded
 * through the application's Volley ImageLoader into a Ken Burns view; otherwise a resource image
 * is shown. A failed load shows the fallback image and sets hasErrorHappened. A local
 * "connectivity_online" broadcast received while the fragment is resumed then retries the load
 * once per failure. A click anywhere on the view asks the hosting PoiDetailActivity's fragment to
 * open the full-screen image pager.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.PoiDetailActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.views.KenBurnsView;

public class PoiDetailImagePreviewFragment extends UlmFragment implements View.OnClickListener {

	private static final String EXTRA_RES_ID = "extra_res_id";
	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_URL_LARGE = "extra_url_large";
	private static final String EXTRA_POSITION = "extra_pos";
	
	private KenBurnsView ivKenBurns;
	private ImageView ivDefault;
	private int resId;
	private String urlSmall;
	private String urlLarge;
	private int pos;

	/**
	 * Set by a failed network load and cleared by the receiver before it retries, so repeated
	 * online broadcasts cause only one retry per failure.
	 */
	private boolean hasErrorHappened;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("connectivity_online")) {
				if (hasErrorHappened) {
					hasErrorHappened = false;
					loadImage();
				}
			}
		}
	};

	public static final PoiDetailImagePreviewFragment newInstance(int imgResId, String url, String urlLarge, int position) {
		Logger.i("PoiDetailImagePreviewFragment().newInstance() - imgResId: " + imgResId + " uri: " + url);
		final PoiDetailImagePreviewFragment f = new PoiDetailImagePreviewFragment();
		final Bundle b = new Bundle();
		b.putInt(EXTRA_RES_ID, imgResId);
		b.putString(EXTRA_URL, url);
		b.putString(EXTRA_URL_LARGE, urlLarge);
		b.putInt(EXTRA_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * The receiver is registered only between onResume and onPause, so connectivity broadcasts
	 * that arrive while paused cause no retry.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("connectivity_online");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_poi_detail_image_preview, null);
		v.setOnClickListener(this);

		ivDefault = (ImageView) v.findViewById(R.id.iv_poi_detail_image_default);
		ivKenBurns = (KenBurnsView) v.findViewById(R.id.iv_poi_detail_image_ken_burns);
		urlSmall = getArguments().getString(EXTRA_URL);
		urlLarge = getArguments().getString(EXTRA_URL_LARGE);
		resId = getArguments().getInt(EXTRA_RES_ID);
		pos = getArguments().getInt(EXTRA_POSITION);

		loadImage();
		return v;
	}

	private void loadImage() {

		// urlLarge is only checked for presence here; if either URL is missing, the network is
		// skipped and the resource image is shown.
		if (urlSmall != null && urlLarge != null) {
			
			Logger.i("PoiDetailImagePreviewFragment().url: " + urlSmall);

			CityMaps2GoApplication.get().getImageLoader().get(urlSmall, new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Logger.i("PoiDetailImagePreviewFragment().onResponse", "isImmediate: " + isImmediate + " response: " + response.toString());

					// Volley's ImageLoader can call back immediately with no bitmap when the image
					// is not cached, so only a non-null bitmap is shown.
					if (response.getBitmap() != null) {
						Logger.i("PoiDetailImagePreviewFragment().onResponse", "response.getBitmap() is not null - bytes: " + response.getBitmap().getByteCount());
						ivKenBurns.setImageBitmap(response.getBitmap());
					}
				}

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Logger.i("PoiDetailImagePreviewFragment().onErrorResponse", "volleyError: " + volleyError.getMessage());
					hasErrorHappened = true;
					// A resId of 0 means no resource was given, so the default category header is
					// used instead.
					ivDefault.setImageResource(resId == 0 ? R.drawable.mapcat_1_header : resId);
				}
			});
		} else {
			Logger.i("PoiDetailImagePreviewFragment().redId: " + resId);
			ivDefault.setImageResource(resId == 0 ? R.drawable.mapcat_1_header : resId);
		}
	}

	/**
	 * The host must be a PoiDetailActivity; its fragment opens the image pager activity.
	 */
	@Override
	public void onClick(View v) {
		((PoiDetailActivity)getActivity()).getFragment().startPoiDetailImagePagerActivity();
	}

}
