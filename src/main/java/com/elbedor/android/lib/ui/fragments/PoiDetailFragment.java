/*
 * Fills the place screen from the map object held by PoiDetailActivity: a pager of images, the
 * name and category, an info button and a horizontal row of similar places. The image list starts
 * with one cover URL built from the place's unique id, or is empty when that id is 0. The same
 * list is used by the preview pager, the info screen and the full-screen pager, which is started
 * for a result whose position moves the preview pager. Similar places are requested from the hub
 * asynchronously and turned into map objects when the answer arrives.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.hub.entities.ImageObject;
import com.elbedor.android.lib.hub.requests.SimilarPoiRequest;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.elbedor.android.lib.ui.activities.PoiDetailActivity;
import com.elbedor.android.lib.ui.activities.PoiDetailImagePagerActivity;
import com.elbedor.android.lib.ui.activities.PoiInfoDetailActivity;
import com.elbedor.android.lib.ui.adapters.PoiDetailImagePreviewAdapter;
import com.elbedor.android.lib.ui.adapters.PoiDetailRecommendationAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The place screen of PoiDetailActivity: its photo, name and category, a link to all its
 * information, and similar places from the hub.
 */
public class PoiDetailFragment extends UlmFragment implements View.OnClickListener, PoiDetailRecommendationAdapter.OnSetImageListener {

    /**
     * %1$d takes the place's unique id.
     */
    private static final String COVER_URL = "http://bitmap.elbedor.com/poi/%1$d/640x480?returnCrop=yes";
    /**
     * Request code that matches the image pager's result in onActivityResult.
     */
    private static final int REQUEST_IMAGE_PAGER = 1;

    private MapObject mapObject;
    /**
     * The same instance is given to the preview adapter and to the full-screen pager intent.
     */
    private final ArrayList<ImageObject> images = new ArrayList<>();
    private ViewPager vpImages;
    private RecyclerView rvRecommendations;

    /** The hotel-booking site, ending in "/". */
    public static String getBookingDomain(Context ctx) {
        return "https://www.booking.com/";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poi_detail, container, false);
        mapObject = ((PoiDetailActivity) getActivity()).getMapObject();
        // Cleared because the view can be created again while this field keeps its old contents.
        images.clear();
        // Id 0 gives no cover image, and loadRecommendations skips it in the same way.
        if (mapObject.getUniqueId() != 0) {
            // Locale.US keeps the id in ASCII digits whatever the device locale; for example, id
            // 42 gives the path poi/42/640x480.
            images.add(new ImageObject(String.format(Locale.US, COVER_URL, mapObject.getUniqueId())));
        }
        vpImages = (ViewPager) v.findViewById(R.id.vp_poi_detail_images);
        vpImages.setAdapter(new PoiDetailImagePreviewAdapter(getChildFragmentManager(), images,
                mapObject.getPrimaryCategory().getPhotoPlaceholderDrawableResourceId()));
        ((TextView) v.findViewById(R.id.tv_poi_detail_name)).setText(mapObject.getLocalizedName());
        ((TextView) v.findViewById(R.id.tv_poi_detail_category)).setText(mapObject.getPrimaryCategory().getLocalizedName());
        v.findViewById(R.id.btn_poi_detail_info).setOnClickListener(this);
        rvRecommendations = (RecyclerView) v.findViewById(R.id.rv_poi_detail_recommendations);
        rvRecommendations.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        loadRecommendations();
        return v;
    }

    private void loadRecommendations() {
        if (mapObject.getUniqueId() == 0) return;
        ElbedorHub.getInstance().query(new SimilarPoiRequest(mapObject.getUniqueId(), response -> {
            Activity activity = getActivity();
            // The answer can arrive after the fragment has left its activity, and then it is
            // dropped.
            if (activity == null || response.getPois() == null) return;
            List<MapObject> similar = new ArrayList<>();
            for (HubMapObject h : response.getPois()) {
                MapObject mo = MapObjectFactory.createFromHubMapObject(h, activity.getContentResolver());
                // Hub objects that the factory returns null for are left out.
                if (mo != null) similar.add(mo);
            }
            // The recycler gets an adapter only once the answer arrives; this fragment is passed
            // so that loaded covers are reported to onCoverSetImage.
            rvRecommendations.setAdapter(new PoiDetailRecommendationAdapter(activity, similar, this));
        }, error -> Logger.w("PoiDetailFragment.loadRecommendations", "no similar places", error)));
    }

    @Override
    public void onCoverSetImage(int position) {
        // RecyclerView throws an IllegalStateException on notifyItemChanged during a layout pass,
        // so a cover that loads mid-layout gets no refresh here.
        if (!rvRecommendations.isComputingLayout()) rvRecommendations.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        PoiDetailActivity activity = (PoiDetailActivity) getActivity();
        // Passes the cover's large image, or null when there is no image.
        startActivity(new Intent(activity, PoiInfoDetailActivity.class).putExtra("EXTRA_MAP_OBJECT", mapObject)
                .putExtra("EXTRA_CAME_FROM", activity.getCameFrom())
                .putExtra("EXTRA_POI_IMAGE", images.isEmpty() ? null : images.get(0).getLargeImage()));
    }

    public void startPoiDetailImagePagerActivity() {
        // Opens the full-screen pager at the preview's current page; the page the user ends on
        // comes back through onActivityResult.
        startActivityForResult(new Intent(getActivity(), PoiDetailImagePagerActivity.class)
                .putParcelableArrayListExtra(PoiDetailImagePagerActivity.EXTRA_HUB_IMAGES, images)
                .putExtra(PoiDetailImagePagerActivity.EXTRA_POSITION, vpImages.getCurrentItem()), REQUEST_IMAGE_PAGER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data moves the pager, and a missing position falls back to 0.
        if (requestCode == REQUEST_IMAGE_PAGER && resultCode == Activity.RESULT_OK && data != null) {
            vpImages.setCurrentItem(data.getIntExtra(PoiDetailImagePagerActivity.EXTRA_POSITION, 0));
        }
    }
}
