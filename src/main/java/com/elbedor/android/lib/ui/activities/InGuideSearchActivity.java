/*
 * Hosts a search screen whose toolbar SearchView switches between a category list container and a
 * result list container. Each text change goes through onQueryTextChange: queries shorter than
 * MINIMUM_SEARCH_TERM_LENGTH show the categories, longer ones show the results and are passed to
 * InGuideSearchResultFragment. The map id comes from the launching intent and is exposed through
 * getMapId. The typed query is saved in the instance state and put back into the SearchView once
 * the options menu exists. The activity also opens a hotel search URL built from the downloaded
 * map's boundary, and finishes when a POI detail screen returns OK.
 */
package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.helpers.MapHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.Map;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.GeoPoint;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.InGuideSearchResultFragment;
import com.elbedor.android.lib.ui.fragments.PoiDetailFragment;

public class InGuideSearchActivity extends ElbedorActivity implements SearchView.OnQueryTextListener {

    public static final String EXTRA_MAP_ID = "EXTRA_MAP_ID";
    public static final String EXTRA_VISIBLE_MAP_AABB = "EXTRA_VISIBLE_MAP_AABB";
    /**
     * With this value of 2, "ab" shows the result list, while "a" or empty text shows the
     * categories.
     */
    public static final int MINIMUM_SEARCH_TERM_LENGTH = 2;

    private static final String EXTRA_LAST_QUERY = "lastSearchQuery";
    private SearchView mSearchView;
    private InGuideSearchResultFragment mPagerFragment;
    /**
     * Stays -1 when the intent carries no EXTRA_MAP_ID.
     */
    private int mapId = -1;
    /**
     * Held until onCreateOptionsMenu, because the SearchView is only created there and the query
     * cannot be applied before that.
     */
    private String lastQuery = null;
    private InputMethodManager imm;
    private ImageView ivSearchClear;
    private RelativeLayout rlSearchResultContainer;
    private RelativeLayout rlCategoryListContainer;

    public enum SearchMode {
        LOCAL, REGION, WORLDWIDE
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v("InGuideSearchActivity.onCreate");

        setContentView(R.layout.activity_inguide_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_MAP_ID)) {
                mapId = intent.getIntExtra(EXTRA_MAP_ID, -1);
            }
        }

        // The result fragment is declared in the layout, so it can be looked up right after
        // setContentView.
        this.mPagerFragment = (InGuideSearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_inguide_search_result);
        this.rlSearchResultContainer = (RelativeLayout) findViewById(R.id.rl_container_result_list);
        this.rlCategoryListContainer = (RelativeLayout) findViewById(R.id.rl_container_category_list);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_LAST_QUERY)) {
                lastQuery = savedInstanceState.getString(EXTRA_LAST_QUERY);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSearchView != null) {
            final CharSequence query = mSearchView.getQuery();
            // Empty queries are not saved, so a recreated activity starts with the category list.
            if (StringHelper.isNotEmpty(query)) {
                outState.putString(EXTRA_LAST_QUERY, query.toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.inguide_search, menu);

        // setup search
        final MenuItem searchItem = menu.findItem(R.id.menu_frag_searchview);
        mSearchView = (SearchView) searchItem.getActionView();

        ivSearchClear = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

        mSearchView.setOnQueryTextListener(this);
        DeviceHelper.styleSearchView(mSearchView, this);

        if (lastQuery != null) {
            mSearchView.setQuery(lastQuery, false);
        }
        // Expands the SearchView and gives it focus so typing can start at once.
        mSearchView.setIconified(false);
        mSearchView.requestFocus();

        // Closing is intercepted: the view is expanded again and returning true consumes the
        // close, so the SearchView does not collapse to its icon.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchView.onActionViewExpanded();
                return true;
            }
        });

        /*
         * Sets the SearchView query to null when the X button is clicked.
         */
        ivSearchClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Setting an empty query fires onQueryTextChange, which switches the screen back
                // to the category list.
                mSearchView.setQuery(null, true);
            }
        });

        // The clear button starts hidden when no query was restored into the view.
        if (mSearchView != null && mSearchView.getQuery().toString().isEmpty()) {
            ivSearchClear.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_frag_searchview) {
            onSearchRequested();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Placing the category's localized name in the SearchView fires onQueryTextChange. A name of
     * two or more characters therefore switches straight to the results for that name.
     */
    public void setCategoryForQuery(Category cat) {
        mSearchView.setQuery(cat.getLocalizedName(), false);
        closeKeyboard();
    }

    /**
     * The InputMethodManager is fetched on first use and cached in imm.
     */
    public void closeKeyboard() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mSearchView != null && imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        Logger.v("InGuideSearchActivity.onQueryTextSubmit " + s);
        // Results already follow every text change, so submitting only drops focus, and returning
        // true marks the submit as handled.
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Empty text is turned into null; such a query always takes the category branch below.
        if (StringHelper.isEmpty(s)) {
            s = null;
        }
        Logger.v("InGuideSearchActivity.onQueryTextChange " + s);
        final boolean categories = showFragmentForQuery(s);
        // Only queries long enough to show the results reach the fragment. After a one-letter
        // query like "a", its previous results stay in place behind the hidden container.
        if (!categories) {
            this.mPagerFragment.setSearchQuery(s);
        }
        return true;
    }

    public int getMapId() {
        return mapId;
    }

    /**
     * Hide or show fragments depending on stringquery min length.
     * @return true if it's the category-fragment.
     */
    private boolean showFragmentForQuery(final String s) {
        boolean categoriesFragment = false;
        if (!StringHelper.isEmpty(s) && s.length() >= MINIMUM_SEARCH_TERM_LENGTH) {
            rlSearchResultContainer.setVisibility(View.VISIBLE);
            rlCategoryListContainer.setVisibility(View.GONE);
        } else {
            categoriesFragment = true;
            ivSearchClear.setVisibility(View.GONE);
            rlCategoryListContainer.setVisibility(View.VISIBLE);
            rlSearchResultContainer.setVisibility(View.GONE);
        }
        return categoriesFragment;
    }

    /**
     * The radius is half the distance between the boundary's corners, in kilometres, rounded up.
     * For example, a corner-to-corner distance of 5,300 m gives 5300 / 2000 = 2.65, so the radius
     * is 3.0. The centre comes from the boundary midpoint converted with MapHelper.toDegrees.
     */
    public void openBookHotelsLink() {

        try {
            DownloadedMap downloadedMap = MapProvider.getInstance().getDownloadedMap(getMapId());
            Rect boundary = downloadedMap.getBoundary();
            GeoPoint topLeft = new GeoPoint(boundary.top / Map.MICRO_DEGREE, boundary.left / Map.MICRO_DEGREE);
            GeoPoint bottomRight = new GeoPoint(boundary.bottom / Map.MICRO_DEGREE, boundary.right / Map.MICRO_DEGREE);
            double radius = Math.ceil((topLeft.distanceToMeters(bottomRight) / 2000.0d));
            double lat = MapHelper.toDegrees(boundary.centerY());
            double lon = MapHelper.toDegrees(boundary.centerX());

            final String url = PoiDetailFragment.getBookingDomain(this) + "searchresults.html?aid=YOUR_AFFILIATE_ID&latitude=" + lat + "&longitude=" + lon + "&radius=" + radius;
            Logger.d("InGuideSearchActivity.openBookHotelsLink", "opening url:" + url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);

        } catch (NotAvailableException e) {
            Logger.e("InGuideSearchActivity.openBookHotelsLink", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An OK result from a POI detail screen also closes the search. The result is still passed
        // on below.
        if (requestCode == FrameworkHelper.REQUEST_POI_DETAIL && resultCode == RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed directly to the result fragment in the layout.
        getSupportFragmentManager()
                .findFragmentById(R.id.fragment_inguide_search_result)
                .onActivityResult(requestCode, resultCode, data);
    }

}
