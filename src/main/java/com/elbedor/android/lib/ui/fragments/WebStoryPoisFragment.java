/*
 * Loads and lists the places referenced by a hub message, fetching only when its page is visible
 * and the data is not yet loaded. setMenuVisibility records visibility in isShowing, and
 * onCreateView and the retry button call loadData, which fetches only while isShowing is true and
 * isDataLoaded is false. fetchPlaces takes places already stored locally, requests the rest from
 * the hub, waits for those replies on a background thread while storing each place it gets, and
 * then builds the list adapter on the main thread in the message's id order. If no place at all
 * can be obtained, a no-internet view with a retry button is shown instead.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.hub.entities.HubPlace;
import com.elbedor.android.lib.hub.requests.PoiRequest;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.poi.entities.PlaceFactory;
import com.elbedor.android.lib.ui.adapters.WebStoryPoiAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.ElbedorFragment;
import com.elbedor.android.lib.ui.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WebStoryPoisFragment extends ElbedorFragment {

    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    private View mRootView = null;
    private RecyclerView rvWebstories = null;
    private WebStoryPoiAdapter mWebStoryPoiAdapter = null;
    private RelativeLayout rlNoInternet = null;
    private HubMessage message;

    /**
     * Set true once the adapter has been built from a non-empty result, after which loadData does
     * nothing; reset to false on a new view or an empty result so retry can fetch again.
     */
    boolean isDataLoaded = false;
    /**
     * Mirrors the last value given to setMenuVisibility, which the pager sets true only for the
     * page in front.
     */
    boolean isShowing = false;

    /**
     * Only the message's id goes into the arguments; the message itself is read again from the
     * content resolver in onCreateView.
     */
    public static WebStoryPoisFragment newInstance(@NonNull final HubMessage message) {
        final WebStoryPoisFragment fragment = new WebStoryPoisFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_MESSAGE_ID, message.getId());
        fragment.setArguments(arguments);
        return fragment;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final Context ctx = getContext();
        mRootView = inflater.inflate(R.layout.fragment_webstory_pois, container, false);

        rvWebstories = mRootView.findViewById(R.id.rv_webstory_list);
        rvWebstories.addItemDecoration(new DividerItemDecoration(0, 0, DeviceHelper.dpToPx(21), 0));
        rvWebstories.setLayoutManager(new LinearLayoutManager(ctx));

        rlNoInternet = mRootView.findViewById(R.id.rl_no_internet);
        final TextView tvRetry = rlNoInternet.findViewById(R.id.tv_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        // A null result leaves message null, and fetchPlaces then returns without loading
        // anything.
        message = HubMessage.queryByLocalId(ctx.getContentResolver(), getArguments().getLong(EXTRA_MESSAGE_ID));
        // A new view has no adapter yet, so the places are loaded again for it.
        isDataLoaded = false;
        loadData();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the existing rows on return to the fragment without reloading the places.
        if (mWebStoryPoiAdapter != null) {
            mWebStoryPoiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        isShowing = menuVisible;
        // Visibility can change before the view exists; then loading waits for onCreateView, which
        // calls loadData itself, because fetchPlaces needs the list view.
        if (mRootView != null) {
            loadData();
        }
    }

    private void loadData() {
        if (isShowing && !isDataLoaded) {
            fetchPlaces();
        }
    }

    private void fetchPlaces() {
        final Context ctx = getContext();
        // Skips the load when the fragment is detached or the message was not found.
        if (ctx == null || this.message == null) {
            return;
        }

        final ContentResolver cr = ctx.getContentResolver();

        final LongSparseArray<Place> places = new LongSparseArray<>();
        final ArrayList<Long> idsToRequest = new ArrayList<>();
        final ArrayList<Long> ids = message.getUniqueIds();

        // Ids found in local storage are kept right away; only the others go to the hub, and null
        // ids are dropped.
        for (final Long id : ids) {
            if (id != null) {
                final Place place = PlaceFactory.queryByUniqueId(cr, id);
                if (place != null) {
                    places.put(id, place);
                } else {
                    idsToRequest.add(id);
                }
            }
        }

        // Walks the message's ids rather than the map, so the list keeps the message's order and
        // ids without a place are left out.
        final Runnable processFinalPlaces = new Runnable() {
            @Override
            public void run() {
                final List<Place> filteredPlaces = new ArrayList<>();
                for (final Long id : ids) {
                    final Place place = places.get(id);
                    if (place != null) {
                        filteredPlaces.add(place);
                    }
                }
                mWebStoryPoiAdapter = new WebStoryPoiAdapter(getActivity(), message, filteredPlaces);
                rvWebstories.setAdapter(mWebStoryPoiAdapter);
            }
        };

        // When every place was found locally nothing is requested: the data counts as loaded and
        // the adapter is built at once on the calling thread.
        if (idsToRequest.isEmpty()) {
            isDataLoaded = true;
            processFinalPlaces.run();
        } else {
            Logger.d("WebStoryPoisFragment.fetchPlaces", "Requesting " + idsToRequest.size() + " pois from the hub");
            final ElbedorHub elbedorHub = ElbedorHub.getInstance();
            final List<RequestFuture<HubPlace>> futures = new ArrayList<>(idsToRequest.size());
            // start all requests
            for (final Long uniqueId : idsToRequest) {
                if (uniqueId != null) {
                    // One future per missing id serves as both success and error listener, so a
                    // failed request shows up as an ExecutionException from get().
                    final RequestFuture<HubPlace> future = RequestFuture.newFuture();
                    futures.add(future);
                    elbedorHub.query(new PoiRequest(uniqueId, true, future, future));
                }
            }
            // process in background

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Waits on the futures one by one, in request order; the requests themselves
                    // were all queued above and run together.
                    for (final RequestFuture<HubPlace> future : futures) {
                        while (true) {
                            try {
                                // An interrupted wait loops back to the same future, while a
                                // completed one ends the loop for that id.
                                final HubPlace hubPlace = future.get();

                                // Each place from the hub is stored locally and keyed by the id
                                // the place itself reports.
                                final Place place = PlaceFactory.createFromHubPlace(hubPlace, cr);
                                if (place != null) {
                                    place.persist(cr);
                                    final Long uniqueId = place.getUniqueId();
                                    if (uniqueId != null) {
                                        places.put(uniqueId, place);
                                    }
                                }
                                break; // end while loop
                            } catch (InterruptedException e) {
                                // retry
                            } catch (ExecutionException e) {
                                // A failed request is logged and skipped, so the other places can
                                // still be shown.
                                Logger.w("WebStoryPoisFragment.fetchPlaces", e.getCause());
                                break;
                            }
                        }
                    }
                    return null;
                }


                @Override
                protected void onPostExecute(Void aVoid) {
                    Activity activity = getActivity();
                    // A closed or closing activity is left alone, and isDataLoaded is not changed.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    } else {
                        // Locally found places count too: with 3 ids, 1 stored and 2 failed
                        // requests, the size is 1, so that one place is listed and the data counts
                        // as loaded.
                        if (places.size() > 0) {
                            isDataLoaded = true;
                            mRootView.setBackgroundColor(getResources().getColor(R.color.color_discover_webstory_poi_background));
                            rlNoInternet.setVisibility(View.GONE);
                            processFinalPlaces.run();
                        } else {
                            // With nothing at all, the no-internet view is shown and isDataLoaded
                            // stays false, so the retry tap can start the whole fetch again.
                            isDataLoaded = false;
                            mRootView.setBackgroundColor(getResources().getColor(android.R.color.white));
                            rlNoInternet.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when WebStoryFragment forwards a result while this page is current; the adapter
        // reloads its place data and redraws.
        if (mWebStoryPoiAdapter != null) {
            mWebStoryPoiAdapter.refreshPoiData();
            mWebStoryPoiAdapter.notifyDataSetChanged();
        }
    }
}
