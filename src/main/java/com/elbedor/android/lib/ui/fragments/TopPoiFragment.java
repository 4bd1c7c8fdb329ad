/*
 * Shows a scrolling list of top places for one map region, under a collapsing header with the
 * region's name and image and buttons for booking tours. onAttach must run first because
 * onCreateView casts the stored context to TopPoiActivity and reads the map id, map center and
 * visible box from that activity's intent. loadTopPois runs the first region search and fills the
 * adapter; the scroll listener then loads further pages through the next-page callable of
 * lastSearchResult, which both share. Tapping a place opens the place screen, and onActivityResult
 * reloads that place from the local database when the user comes back.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.helpers.ToursHelper;
import com.elbedor.android.lib.common.search.SearchManager;
import com.elbedor.android.lib.common.search.SearchResultListener;
import com.elbedor.android.lib.common.search.ElbedorSearchQuery;
import com.elbedor.android.lib.common.search.ElbedorSearchResult;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.common.userproperties.UserPropertyManager;
import com.elbedor.android.lib.hub.ElbedorImageLoader;
import com.elbedor.android.lib.maps.MapManager;
import com.elbedor.android.lib.maps.model.DownloadedMap;
import com.elbedor.android.lib.poi.Category;
import com.elbedor.android.lib.poi.GeoPoint;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.TopPoiActivity;
import com.elbedor.android.lib.ui.adapters.TopPoiAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.ElbedorFragment;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;

import java.util.List;

public class TopPoiFragment extends ElbedorFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Stored in onAttach; the casts in onCreateView assume the host is a TopPoiActivity.
     */
    Context mContext;

    private ImageView mHeaderImage;
    private RecyclerView rvTopPoiList;
    private LinearLayoutManager rvTopPoiListLayoutManager;
    private TopPoiAdapter mPoiAdapter;
    private int mMapId;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private VisibleMapAreaBBox visibleMapAreaBBox;
    private GeoPoint visibleMapCenter;
    /**
     * Latest search page; while null (before the first result or after a failed first search) no
     * further pages are requested.
     */
    private ElbedorSearchResult lastSearchResult;
    private LinearLayout llGygArea;
    private CardView cvViatorAppAd;

    private SearchManager searchManager;

    /**
     * Last tapped place, kept so onActivityResult can refresh it.
     */
    Place selectedPoi;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        // Allows only one page request at a time; both callbacks clear it, otherwise every scroll
        // event near the end would start another search.
        boolean nextPageRequestInProgress = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int totalItemCount = rvTopPoiListLayoutManager.getItemCount();
            int lastVisibleItem = rvTopPoiListLayoutManager.findLastVisibleItemPosition();

            if (!nextPageRequestInProgress && lastSearchResult != null) {

                if (!lastSearchResult.isLastPage() && totalItemCount > 0) {
                    // Prefetches when the last visible row is within 25 of the end, e.g. with 100
                    // items loaded, position 76 triggers (76 > 75) but 75 does not.
                    if (lastVisibleItem > totalItemCount-25) { // Get next page

                        nextPageRequestInProgress = true;

                        searchManager.search(lastSearchResult.getNextSearchCallable(), new SearchResultListener() {
                            @Override
                            public void onResult(ElbedorSearchResult elbedorSearchResult) {

                                // Replacing the stored page moves isLastPage and the next-page
                                // callable forward, so the following request fetches the page
                                // after this one.
                                lastSearchResult = elbedorSearchResult;
                                List<Place> pois = elbedorSearchResult.getSearchResults();

                                // Appends rather than replaces, keeping the rows already shown.
                                mPoiAdapter.addItems(pois);

                                nextPageRequestInProgress = false;
                            }

                            @Override
                            public void onError(Exception error) {
                                Logger.w("TopPoiFragment.loadTopPois", "Getting next top poi page failed", error);
                                nextPageRequestInProgress = false;
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_top_poi, null);
        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar_top_poi);

        ((TopPoiActivity) mContext).setSupportActionBar(toolbar);
        ActionBar supportActionBar = ((TopPoiActivity) mContext).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        collapsingToolbarLayout = mRootView.findViewById(R.id.ctl_top_poi);

        AppBarLayout appBarLayout = mRootView.findViewById(R.id.abl_top_poi);
        appBarLayout.addOnOffsetChangedListener(this);

        Intent intent = ((Activity)mContext).getIntent();
        // Map id defaults to 0 when the extra is missing; center and box stay null in that case.
        mMapId = intent.getIntExtra("EXTRA_MAP_ID", 0);
        visibleMapCenter = intent.getParcelableExtra("EXTRA_VISIBLE_MAP_CENTER");
        visibleMapAreaBBox = intent.getParcelableExtra("EXTRA_SEARCH_VISIBLE_MAP_AREA_BBOX");

        // May be null for an unknown or unrenderable map, which leaves the fallback location text
        // empty and the header text unset.
        DownloadedMap map = MapManager.getInstance().getRenderableDownloadedMap(mMapId);
        String fallbackLocationText = "";
        if (map != null) {
            fallbackLocationText = map.getNameLocalized();
        }

        rvTopPoiList = mRootView.findViewById(R.id.rv_top_poi_list);
        rvTopPoiListLayoutManager = new LinearLayoutManager(mContext);
        rvTopPoiList.setLayoutManager(rvTopPoiListLayoutManager);

        searchManager = SearchManager.getInstance();

        mPoiAdapter = new TopPoiAdapter(mContext, fallbackLocationText, new TopPoiAdapter.OnTopPoiListener() {
            @Override
            public void onItemClick(int position) {
                selectedPoi = mPoiAdapter.getItem(position);
                if (mContext instanceof TopPoiActivity) {
                    ((TopPoiActivity) mContext).launchPlaceScreen(selectedPoi);
                }
            }

            @Override
            public void onRefreshImage(int position) {

                // RecyclerView throws IllegalStateException when notified during layout, so an
                // image refresh that arrives then is dropped.
                if (mPoiAdapter != null && rvTopPoiList != null && !rvTopPoiList.isComputingLayout()) {
                    mPoiAdapter.notifyItemChanged(position);
                }
            }
        });

        rvTopPoiList.setAdapter(mPoiAdapter);
        rvTopPoiList.addOnScrollListener(onScrollListener);

        // Called after setAdapter because the search callback writes straight into mPoiAdapter.
        loadTopPois();

        TextView mHeaderCity = mRootView.findViewById(R.id.top_poi_header_city);
        TextView mHeaderCountry = mRootView.findViewById(R.id.top_poi_header_country);
        if (map != null) {
            mHeaderCity.setText(map.getNameLocalized());
            mHeaderCountry.setText(map.getCountryNameLocalized());
        }

        mHeaderImage = mRootView.findViewById(R.id.top_poi_header_image);
        // Placeholder stays until the header image request below delivers a bitmap.
        mHeaderImage.setImageResource(R.drawable.topplaces_placeholder);

        llGygArea = mRootView.findViewById(R.id.gyg_area);

        CardView btnGygTicketsTours = mRootView.findViewById(R.id.gyg_tickets_tours);
        btnGygTicketsTours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceHelper.isAppInstalled(mContext, "com.getyourguide.android")) {
                    String uriStr = null;

                    // Coordinates come from the visible map center first, then the map's last
                    // position; with neither, uriStr stays null and nothing is launched or
                    // tracked.
                    if (visibleMapCenter != null) {
                        uriStr = String.format("gyg://search?q=%s,%s&partner_id=%s",
                                visibleMapCenter.getLatitude(),
                                visibleMapCenter.getLongitude(),
                                "YOUR_PARTNER_ID");
                    } else if (map != null) {
                        uriStr = String.format("gyg://search?q=%s,%s&partner_id=%s",
                                map.getLastLat(),
                                map.getLastLng(),
                                "YOUR_PARTNER_ID");
                    }

                    if (uriStr != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Needed when the context used to start the activity is not itself an
                        // activity; here it also opens the other app in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(uriStr));
                        startActivity(intent);

                        TrackingManager.getInstance().tagEvent("GYG_interaction", "screen", "top_places_screen", "app_opened", "yes");
                    }
                }
                else {
                    // Without the installed app, the tours screen inside this app is opened
                    // instead, for the same map id.
                    FrameworkHelper.startGYGActivity(
                            (Activity) mContext,
                            mMapId,
                            "top_places_screen",
                            null,
                            "Top places screen inside");
                }
            }
        });

        cvViatorAppAd = mRootView.findViewById(R.id.cv_top_poi_header_viator_app_ad);
        cvViatorAppAd.setOnClickListener(v -> {
            Uri installUri = ToursHelper.buildViatorAppInstallUrl("top places screen");
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(installUri);
            mContext.startActivity(viewIntent);

            TrackingManager.getInstance().tagEvent("GYG_app_ad_clicked", "screen", "top_places_screen");
        });

        // Volley may call onResponse right away with a null bitmap when the image is not cached,
        // so only a non-null bitmap replaces the placeholder.
        ElbedorImageLoader.getInstance().get("http://mapimage.example/" + mMapId + "/small/image", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if(response.getBitmap() != null) {
                    mHeaderImage.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.v("TopPoiFragment#loadImage", "Image error");
            }
        });

        return mRootView;
    }

    /**
     * Radius is 1.5 times the distance from the box center to the corner with the larger latitude
     * and longitude, with a 60 km floor. For example, a corner 50 km away gives 75000 m, a corner
     * 20 km away gives 30000 m and is raised to 60000, and with no box the result is 60000.
     */
    private int calculateSearchRadius() {

        double boxRadius = 0;
        if (visibleMapAreaBBox != null) {
            GeoPoint centerPos = new GeoPoint(visibleMapAreaBBox.getCenterLat(), visibleMapAreaBBox.getCenterLng());
            GeoPoint p = new GeoPoint(
                    Math.max(visibleMapAreaBBox.getP1Lat(), visibleMapAreaBBox.getP2Lat()),
                    Math.max(visibleMapAreaBBox.getP1Lng(), visibleMapAreaBBox.getP2Lng()));
            boxRadius = centerPos.distanceToMeters(p);
        }

        return (int)Math.max(60000, 1.5 * boxRadius); // at least 60 km
    }

    private void loadTopPois() {
        int searchRadius = calculateSearchRadius();
        // Precision is a third of the radius, e.g. 60000 m gives 20000 m (integer division).
        int searchPrecision = searchRadius / 3;

        // Region search, 100 hits per page, limited to these categories, with 3000 ms allowed for
        // the online part.
        ElbedorSearchQuery query = new ElbedorSearchQuery()
                .setSearchType(ElbedorSearchQuery.SearchType.SEARCH_TYPE_REGION)
                .setLocation(visibleMapCenter)
                .setRadius(searchRadius)
                .setPrecision(searchPrecision)
                .setVisibleMapAreaBBox(visibleMapAreaBBox)
                .setHitsPerPage(100)
                .setMaxHitsToRetrieve(0)
                .addCategoriesToInclude(
                        Category.PredefinedAbstractCategory.PROFESSIONAL_AND_OTHER_PLACES,
                        Category.PredefinedAbstractCategory.FOOD,
                        Category.PredefinedAbstractCategory.NIGHTLIFE_SPOT,
                        Category.PredefinedAbstractCategory.OUTDOOR_AND_RECREATION,
                        Category.PredefinedAbstractCategory.ARTS_AND_ENTERTAINMENT,
                        Category.PredefinedAbstractCategory.WIKI
                )
                .setOnlineTimeLimit(3000L);
        searchManager.search(query, new SearchResultListener() {
            @Override
            public void onResult(ElbedorSearchResult elbedorSearchResult) {
                lastSearchResult = elbedorSearchResult;
                // setItems replaces the list, unlike addItems in the paging listener.
                mPoiAdapter.setItems(lastSearchResult.getSearchResults());
            }

            @Override
            public void onError(Exception e) {
                Logger.w("TopPoiFragment.loadTopPois", "Getting top pois failed", e);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        // The stored property hides the whole tours area; otherwise only the ad card may be
        // hidden, and the shown event is tagged only when the card stays visible. These views
        // exist because onCreateView runs before onResume.
        if (UserPropertyManager.getInstance().has("HIDE_GETYOURGUIDE")) {
            llGygArea.setVisibility(View.GONE);
        }
        else if (!ToursHelper.shouldDisplayViatorAppAd(mContext)) {
            cvViatorAppAd.setVisibility(View.GONE);
        }
        else {
            TrackingManager.getInstance().tagEvent("GYG_app_ad_shown", "screen", "top_places_screen");
        }

        super.onResume();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title appears only when the bar is fully collapsed: verticalOffset is 0 when
        // expanded and reaches minus the total scroll range when collapsed.
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            collapsingToolbarLayout.setTitle(getString(R.string.top_places));
        } else {
            collapsingToolbarLayout.setTitle("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request code or result; it rereads the tapped place from the local database
        // and redraws all rows so the list reflects what is stored.
        if (selectedPoi != null) {
            selectedPoi.loadFromLocalDb(mContext.getContentResolver());
            mPoiAdapter.notifyDataSetChanged();
        }
    }
}
