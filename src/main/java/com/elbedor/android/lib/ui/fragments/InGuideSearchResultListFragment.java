/*
 * Shows the result list for one search mode (local, region or worldwide) in the in-guide search
 * and runs its paged queries. The host passes the mode, query and visible map box as arguments,
 * and onCreateView reads them. setSearchQuery and setUserVisibleHint start search() only while the
 * fragment is visible. search() builds a query from the mode and the box, cancels an unfinished
 * earlier task, and its listener fills the adapter and switches between the loading, results,
 * empty and offline states. onScroll appends further pages near the end of the list, and a click
 * opens the item's detail screen; that item is reloaded when an activity result comes back.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.search.SearchManager;
import com.elbedor.android.lib.common.search.SearchResultListener;
import com.elbedor.android.lib.common.search.ElbedorSearchQuery;
import com.elbedor.android.lib.common.search.ElbedorSearchResult;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.model.GeoPoint;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.InGuideSearchActivity;
import com.elbedor.android.lib.ui.adapters.InGuideSearchResultListAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;

import java.util.List;

public class InGuideSearchResultListFragment extends UlmFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Argument keys for newInstance; the map box uses the activity's key instead.
	 */
	private static final String EXTRA_SEARCH_MODE = "extra_search_mode";
	private static final String EXTRA_SEARCH_QUERY = "extra_search_query";
	
	private Context mContext;
	private InGuideSearchResultListAdapter mAdapter;
	private ListView listView;
	private RelativeLayout rlEmpty;
	private ProgressBar pbEmpty;
	private TextView tvEmpty;
	private TextView tvOffline;
	
	private InGuideSearchActivity.SearchMode searchMode;
	private VisibleMapAreaBBox visibleMapAreaBBox;
	private String searchQuery;
	/**
	 * Result of the latest accepted query or page: its query text tells setUserVisibleHint whether
	 * a new search is needed, and its paging state drives onScroll.
	 */
	private ElbedorSearchResult lastSearchResult;
	/**
	 * Keeps onScroll to one outstanding next-page request; every path of the page listener clears
	 * it again.
	 */
	private boolean nextPageRequestInProgress;
	private boolean isVisibleToUser;
	private SearchManager searchManager;
	/**
	 * Only the first-page task from search() is kept here, so that a new query can cancel it.
	 */
	private AsyncTask lastSearchTask;
	
	/**
	 * Item whose detail screen was opened last; onActivityResult reloads it and then clears it.
	 */
	private MapObject lastOpenedPoi;
	
	/**
	 * Sent with the click tracking event; it is set by any scroll state change and cleared only by
	 * reset().
	 */
	private boolean hasScrolled = false;
	
	public InGuideSearchResultListFragment() {
		Logger.i("InGuideSearchResultListFragment()");
	}
	
	public static InGuideSearchResultListFragment newInstance(InGuideSearchActivity.SearchMode searchMode, String searchQuery, VisibleMapAreaBBox visibleMapAreaBBox) {
		Logger.i("InGuideSearchResultListFragment().newInstance() " + searchMode);
		InGuideSearchResultListFragment f = new InGuideSearchResultListFragment();
		
		Bundle b = new Bundle();
		b.putSerializable(EXTRA_SEARCH_MODE, searchMode);
		b.putParcelable(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB, visibleMapAreaBBox);
		b.putString(EXTRA_SEARCH_QUERY, searchQuery);
		
		f.setArguments(b);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_inguide_search_list, container, false);
		listView = (ListView)v.findViewById(R.id.list);
		rlEmpty = (RelativeLayout) v.findViewById(R.id.empty);
		pbEmpty = (ProgressBar)v.findViewById(R.id.pbEmpty);
		tvEmpty = (TextView)v.findViewById(R.id.tvEmpty);
		tvOffline = (TextView)v.findViewById(R.id.tvOffline);
		searchManager = SearchManager.getInstance();
		// While the adapter has no items the list shows rlEmpty, whose children the show* methods
		// toggle.
		listView.setEmptyView(rlEmpty);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		// mContext comes from onAttach, which the fragment lifecycle runs before onCreateView.
		mAdapter = new InGuideSearchResultListAdapter(mContext);
		listView.setAdapter(mAdapter);
		
		showEmptyResult();
		
		Bundle args = getArguments();
		searchMode = (InGuideSearchActivity.SearchMode) args.getSerializable(EXTRA_SEARCH_MODE);
		visibleMapAreaBBox = args.getParcelable(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB);
		// Goes through setSearchQuery so that the same length and visibility rules apply; a query
		// that arrives before the fragment is visible is only stored.
		setSearchQuery(args.getString(EXTRA_SEARCH_QUERY));
		
		return v;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	
	/**
	 * Records visibility and searches when the fragment becomes visible with a query that differs
	 * from the last result's query, e.g. a query typed while another mode's page was showing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.i("InGuideSearchResultListFragment.setUserVisibleHint", "Fragment with search mode " + searchMode + ": isVisibleToUser=" + isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		if(isVisibleToUser && searchQuery != null && (lastSearchResult == null || !searchQuery.equals(lastSearchResult.getSearchQuery().getQuery()))) {
			search();
		}
	}
	
	/**
	 * Used for a null query: clears the query, results, opened item and scroll flag, then shows
	 * the empty state.
	 */
	private void reset() {
		searchQuery = null;
		lastSearchResult = null;
		lastOpenedPoi = null;
		hasScrolled = false;
		mAdapter.setItems(null);
		showEmptyResult();
	}
	
	private void search() {
		Logger.v("InGuideSearchResultListFragment.search", "(" + searchMode + ") " + searchQuery);
		
		// A still running earlier search is cancelled; the query check in onResult would drop its
		// result anyway.
		if(lastSearchTask != null && lastSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			lastSearchTask.cancel(true);
		}
		
		showLoading();
		
		ElbedorSearchQuery.SearchType searchType = null;
		Integer radius = null;
		Integer precision = null;
		// LOCAL uses a fixed radius of 10000 with precision 1, REGION derives both from the
		// visible box, and WORLDWIDE leaves radius and precision null.
		switch (searchMode) {
			case LOCAL:
				searchType = ElbedorSearchQuery.SearchType.SEARCH_TYPE_DISTANCE;
				radius = 10000;
				precision = 1;
				break;
			case REGION:
				searchType = ElbedorSearchQuery.SearchType.SEARCH_TYPE_REGION;
				radius = calculateRegionSearchRadius();
				precision = radius / 3;
				break;
			case WORLDWIDE:
				searchType = ElbedorSearchQuery.SearchType.SEARCH_TYPE_WORLDWIDE;
				break;
		}
		
		// The query is centred on the visible box's centre, carries the box itself and sets an
		// online time limit of 3000.
		lastSearchTask = searchManager.search(new ElbedorSearchQuery(searchQuery)
			.setSearchType(searchType)
			.setLocation(new GeoPoint(visibleMapAreaBBox.getCenterLat(), visibleMapAreaBBox.getCenterLng()))
			.setRadius(radius)
			.setPrecision(precision)
			.setVisibleMapAreaBBox(visibleMapAreaBBox)
			.setOnlineTimeLimit(3000L)
		, new SearchResultListener() {
			@Override
			public void onResult(ElbedorSearchResult result) {
				Logger.v("InGuideSearchResultListFragment.SearchResultListener.onResult", "(" + searchMode + ") this.searchQuery=" + searchQuery + ", result.getSearchQuery().getQuery()=" + result.getSearchQuery().getQuery());
				// Results for any query other than the current one are ignored, so a slow older
				// search cannot overwrite newer results.
				if (searchQuery == null || !searchQuery.equals(result.getSearchQuery().getQuery())) return;
				
				// In worldwide mode an offline result only shows the offline message and is not
				// kept, so the next visibility change searches again.
				if(searchMode == InGuideSearchActivity.SearchMode.WORLDWIDE && !result.isOnlineSearch()) {
					showWorldwideNotAvailableOffline();
				} else {
					lastSearchResult = result;
					mAdapter.setItems(result.getSearchResults());
					if(mAdapter.isEmpty()) {
						showEmptyResult();
					}
					else {
						showResults();
					}
				}
			}
			
			@Override
			public void onError(Exception error) {
				// Failures are logged, and the loading state gives way to the "no results" state.
				Logger.w("InGuideSearchResultListFragment.search", "(" + searchMode + ") Search failed", error);
				showEmptyResult();
			}
		});
	}
	
	/**
	 * An equal query does nothing and null resets the list. Queries under two characters are
	 * ignored without clearing old results, e.g. "a" leaves the list for "ab" in place.
	 */
	public void setSearchQuery(String searchQuery) {
		if(this.searchQuery != null && this.searchQuery.equals(searchQuery)) return;
		Logger.v("InGuideSearchResultListFragment.setSearchQuery", "(" + searchMode + ") " + searchQuery);
		if(searchQuery == null) {
			reset();
		}
		else if(searchQuery.length() >= 2) {
			this.searchQuery = searchQuery;
			// A hidden fragment only stores the query; setUserVisibleHint runs the search once it
			// is shown.
			if(isVisibleToUser) {
				search();
			}
		}
	}
	
	public List<MapObject> getItems() {
		return mAdapter.getItems();
	}
	
	private void showResults() {
		listView.setVisibility(View.VISIBLE);
		pbEmpty.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
		tvOffline.setVisibility(View.GONE);
	}
	
	private void showLoading() {
		listView.setVisibility(View.GONE);
		pbEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		tvOffline.setVisibility(View.GONE);
	}
	
	private void showEmptyResult() {
		listView.setVisibility(View.GONE);
		pbEmpty.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvOffline.setVisibility(View.GONE);
	}
	
	private void showWorldwideNotAvailableOffline() {
		listView.setVisibility(View.GONE);
		pbEmpty.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
		tvOffline.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Measures from the box centre to the point made of the larger latitude and larger longitude
	 * of the two corners, scales that by 1.5 and keeps at least 60000. For example, 30000 m gives
	 * 45000, which is raised to 60000, while 50000 m gives 75000 and a precision of 25000 in
	 * search().
	 */
	private int calculateRegionSearchRadius() {
		double boxRadius = new GeoPoint(visibleMapAreaBBox.getCenterLat(), visibleMapAreaBBox.getCenterLng()).distanceToMeters(
				new GeoPoint(
						Math.max(visibleMapAreaBBox.getP1Lat(), visibleMapAreaBBox.getP2Lat()),
						Math.max(visibleMapAreaBBox.getP1Lng(), visibleMapAreaBBox.getP2Lng())
						)
				);
		
		return (int)Math.max(60000, 1.5 * boxRadius); // search at least in a 60 km radius
	}
	
	/**
	 * Any scroll state change closes the keyboard and marks the list as scrolled for tracking.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InGuideSearchActivity activity = getInGuideSearchActivity();
		if(activity != null) {
			activity.closeKeyboard();
		}
		hasScrolled = true;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// Loads the next page once the last visible row is within 25 rows of the end. For example,
		// with 50 items, first 20 and 10 visible, lastVisibleItem is 29, which is above 25, so a
		// page loads. totalItemCount > 0 keeps an empty list from requesting pages.
		if(!nextPageRequestInProgress && lastSearchResult != null && !lastSearchResult.isLastPage() && totalItemCount > 0 && lastVisibleItem > totalItemCount - 25) {
			nextPageRequestInProgress = true;
			// This page request is not stored in lastSearchTask, so search() does not cancel it;
			// the query check in its listener drops stale pages instead.
			searchManager.search(lastSearchResult.getNextSearchCallable(), new SearchResultListener() {
				@Override
				public void onResult(ElbedorSearchResult result) {
					// A page of a query that was changed or cleared meanwhile is dropped.
					if (searchQuery == null || !searchQuery.equals(result.getSearchQuery().getQuery())) {
						nextPageRequestInProgress = false;
						return;
					}
					// The page result replaces lastSearchResult so that its paging state decides
					// whether onScroll fetches another page; its items are appended rather than
					// replacing the list.
					lastSearchResult = result;
					List<MapObject> pois = result.getSearchResults();
					mAdapter.addItems(pois);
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
	
	/**
	 * A null item is only logged. Otherwise a tracking event with the query, result count,
	 * position and scroll flag is sent while an activity is attached, and the detail screen opens
	 * with the source "search".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		lastOpenedPoi = mAdapter.getItem(position);
		if(lastOpenedPoi == null) {
			Logger.e("OnPoiClickListener.onItemClick", "poi was null");
		}
		else {
			InGuideSearchActivity searchActivity = getInGuideSearchActivity();
			if(searchActivity != null) {
				TrackingManager.getInstance().tagEvent("In_map_search_found_object",
						new String[]{ 
								"map_id", String.valueOf(lastOpenedPoi.getMapId()),
								"unique_id", String.valueOf(lastOpenedPoi.getUniqueId()),
								"search_term", searchQuery,
								"search_term_length", String.valueOf(searchQuery.length()),
								"number_of_results", String.valueOf(mAdapter.getCount()),
								"found_item_list_position", String.valueOf(position),
								"scrolled", hasScrolled ? "yes" : "no"
						});
			}
			FrameworkHelper.startViewPoiDetailActivity(getInGuideSearchActivity(), lastOpenedPoi, "search");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads the opened item from the local database and redraws the list, so its row shows
		// the stored state after the detail screen returns.
		if(lastOpenedPoi != null) {
			lastOpenedPoi.loadFromLocalDb(mContext.getContentResolver());
			mAdapter.notifyDataSetChanged();
			lastOpenedPoi = null;
		}
	}
	
	private InGuideSearchActivity getInGuideSearchActivity() {
		return (InGuideSearchActivity) getActivity();
	}

}
