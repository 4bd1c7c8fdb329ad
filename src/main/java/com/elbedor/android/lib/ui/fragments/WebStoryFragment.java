/*
 * Hosts one discover story as a two-page pager, a list of its places and its web article, under a
 * toolbar whose look depends on the inflated layout. onCreateView finds the views in init, then
 * runs portraitInit or landscapeInit depending on whether the root view carries a tag, and finally
 * builds both child fragments and the pager adapter that hands them out. In portrait the expand
 * button and the app bar's offset listener share isWebViewExpanded and isExpanded: collapsing
 * hides the tabs and swaps the icon, and scrolling the bar back open resets both and tells the
 * host through OnAppBarLayoutOffsetChanged. Activity results are forwarded to the places page only
 * while it is the current page.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorImageLoader;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.ui.activities.DiscoverActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.DiscoverStoryFragment;
import com.elbedor.android.lib.ui.views.WebStoryTabLayout;
import com.elbedor.android.lib.ui.views.WebStoryViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Relies on message, a field of the DiscoverStoryFragment superclass, already being set when
 * onCreateView runs; the host context must be a DiscoverActivity that also implements
 * OnAppBarLayoutOffsetChanged.
 */
public class WebStoryFragment extends DiscoverStoryFragment implements AppBarLayout.OnOffsetChangedListener {

    private View mRootView;

    private Toolbar contentToolbar = null;
    private WebStoryViewPager vpWebstory = null;
    private WebStoryTabLayout tlWebstory = null;

    private WebStoryPoisFragment webStoryPoisFragment = null;
    private WebStoryArticleFragment webStoryArticleFragment = null;
    private WebStoryPagerAdapter adapter = null;
    private Context mContext = null;
    private RelativeLayout rlExpandView = null;
    private ImageView ivExpandBtn = null;
    /**
     * True while the user has chosen to collapse the app bar and give the article more room;
     * drives the expand icon and tab visibility.
     */
    private boolean isWebViewExpanded = false;
    private ImageView ivCover = null;
    private AppBarLayout appBarLayout;
    /**
     * Tracks whether the app bar was last seen open or fully collapsed, so onOffsetChanged
     * notifies the host only when that state flips, not on every pixel of scrolling.
     */
    private boolean isExpanded = true;
    private CoordinatorLayout coordinatorLayout;

    private OnAppBarLayoutOffsetChanged onAppBarLayoutOffsetChanged;

    /**
     * Number of place ids in the message, used as the quantity for the plural title of the places
     * tab.
     */
    private int placeCount = 0;

    /**
     * Arguments come from the superclass's two-argument getArguments helper, not from Fragment's
     * own no-argument getArguments().
     */
    public static WebStoryFragment newInstance(long messageId, int position) {
        WebStoryFragment fragment = new WebStoryFragment();
        fragment.setArguments(getArguments(messageId, position));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_webstory, null);

        init();

        // The tag check must run after init, because both setup paths use views and fields that
        // init looks up.
        if (mRootView.getTag() == null) { // no tag means portrait layout
            portraitInit();
        } else {
            landscapeInit();
        }

        ((DiscoverActivity) mContext).setNavigationIcon(contentToolbar);

        contentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DiscoverActivity) mContext).navigateAction(contentToolbar);
            }
        });

        // Both child fragments are created before the adapter, since getItem returns these fields
        // and would return null if they were still unset.
        webStoryPoisFragment = WebStoryPoisFragment.newInstance(message);
        webStoryArticleFragment = WebStoryArticleFragment.newInstance(message.getUrl());

        final ArrayList<Long> uniqueIds = message.getUniqueIds();

        // With place ids both pages are usable and kept alive together; with none, the pager
        // starts on the article page, page limit 1, the places tab gets a disabled look and
        // swiping and tab switching are turned off so the empty places page cannot be reached.
        if (uniqueIds != null) {
            placeCount = uniqueIds.size();
            vpWebstory.setOffscreenPageLimit(2);
            adapter = new WebStoryPagerAdapter(getChildFragmentManager());
            vpWebstory.setAdapter(adapter);
            tlWebstory.setupWithViewPager(vpWebstory);
        } else {
            vpWebstory.setOffscreenPageLimit(1);
            adapter = new WebStoryPagerAdapter(getChildFragmentManager());
            vpWebstory.setAdapter(adapter);
            vpWebstory.setCurrentItem(1);
            tlWebstory.setupWithViewPager(vpWebstory);
            tlWebstory.getTabAt(0).setCustomView(R.layout.disabled_tab_view);
            vpWebstory.setPagingEnabled(false);
            tlWebstory.setPagingEnabled(false);
        }
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the casts to DiscoverActivity and for the content resolver; a
        // host that does not implement OnAppBarLayoutOffsetChanged fails here at attach time with
        // a message naming it, rather than later in onOffsetChanged.
        mContext = context;
        try {
            onAppBarLayoutOffsetChanged = (OnAppBarLayoutOffsetChanged) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAppBarLayoutOffsetChanged");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for window insets to be dispatched again to the newly created view tree.
        ViewCompat.requestApplyInsets(mRootView);
    }

    private String getLocationString(HubMessage message) {
        // Returns the name of the message's first destination tag, or null when it has none, which
        // leaves the location text empty.
        HubTag tag = message.getFirstDesinationTag(mContext.getContentResolver());
        return tag != null ? tag.getName() : null;
    }

    private void init() {
        contentToolbar = mRootView.findViewById(R.id.discover_content_toolbar);
        vpWebstory = mRootView.findViewById(R.id.vp_webstory);
        tlWebstory = mRootView.findViewById(R.id.tl_webstory);
        rlExpandView = mRootView.findViewById(R.id.rl_expand_view);
        final TextView tvExpandUrl = mRootView.findViewById(R.id.tv_expand_view_url);
        ivExpandBtn = mRootView.findViewById(R.id.iv_expand_btn);
        // The expand bar shows only the host of the story URL, as produced by getUrlString.
        tvExpandUrl.setText(getUrlString());

        vpWebstory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change shows the tabs again, even if the expand button had hidden them;
                // the expand bar appears only on the article page, position 1, and is hidden on
                // the places page, position 0.
                tlWebstory.setVisibility(View.VISIBLE);
                switch (position) {
                    case 0:
                        rlExpandView.setVisibility(View.GONE);
                        break;
                    case 1:
                        rlExpandView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void landscapeInit() {
        contentToolbar.setSubtitleTextColor(Color.parseColor("#ff0000"));
        contentToolbar.setTitle(message.getTitle());
        contentToolbar.setSubtitle(message.getSubTitle());
        ivExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this layout the expand button only toggles the tab bar; there is no app bar
                // to collapse and isWebViewExpanded is not used.
                if (tlWebstory.getVisibility() == View.VISIBLE) {
                    tlWebstory.setVisibility(View.GONE);
                } else {
                    tlWebstory.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void portraitInit() {
        final TextView tvUrl = mRootView.findViewById(R.id.tv_webstory_top_view_places_url);
        final TextView tvLocation = mRootView.findViewById(R.id.tv_webstory_top_view_location);
        ivCover = mRootView.findViewById(R.id.iv_webstory_cover);
        coordinatorLayout = mRootView.findViewById(R.id.cl_container);
        appBarLayout = mRootView.findViewById(R.id.webstory_app_bar_layout);

        // Registers this fragment so onOffsetChanged follows the app bar's scrolling; only the
        // portrait layout does this, so appBarLayout stays null in landscape.
        appBarLayout.addOnOffsetChangedListener(this);

        fetchCoverImage(message.getBgImageUrl());
        tvUrl.setText(getUrlString());
        tvLocation.setText(getLocationString(message));
        ivExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state first, then collapses or expands the bar to match, updates the
                // icon and hides the tabs while collapsed.
                isWebViewExpanded = !isWebViewExpanded;
                if (isWebViewExpanded) {
                    collapseToolbar();
                } else {
                    expandToolbar();
                }
                setExpandedIcon();
                tlWebstory.setVisibility(isWebViewExpanded ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Returns just the host part of the message URL, dropping scheme, path and query; if the
     * string is not a valid URL it is returned unchanged.
     */
    private String getUrlString() {
        String msgUrl = message.getUrl();
        try {
            final URL u = new URL(msgUrl);
            msgUrl = u.getHost();
        } catch (MalformedURLException mue) {
            // ok.. use original url string.
        }
        return msgUrl;
    }

    private void fetchCoverImage(String url) {
        Logger.v("WebStoryFragment", url);
        ElbedorImageLoader.getInstance().get(url, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ivCover is null in the landscape layout, and Volley's ImageLoader can report a
                // response without a bitmap while the request is still in flight, so both cases
                // are skipped.
                if (ivCover != null && response.getBitmap() != null) {
                    ivCover.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.v("WebStoryFragment", "Image error");
            }
        });
    }

    /**
     * Moves the app bar by calling its behavior's onNestedFling with a positive vertical velocity
     * and consumed set to true; if the layout params carry no behavior nothing happens.
     */
    public void collapseToolbar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

        if (behavior != null) {
            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, 10000, true);
        }
    }

    public void expandToolbar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

        if (behavior != null) {
            // The same call with a negative velocity and consumed set to false moves the bar back
            // open.
            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, -10000, false);
        }
    }

    /**
     * ic_expand is shown while the view is collapsed, offering to bring the bar back, and
     * ic_retract while it is open.
     */
    private void setExpandedIcon() {
        if (isWebViewExpanded) {
            ivExpandBtn.setImageResource(R.drawable.ic_expand);
        } else {
            ivExpandBtn.setImageResource(R.drawable.ic_retract);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is fully open and minus the total scroll range when
        // fully collapsed, so delta is the distance still left before collapse; for a range of
        // 300, an offset of -300 gives delta 0 and an offset of -250 gives delta 50.
        final int futureOffset = 0 - verticalOffset;
        final int delta = appBarLayout.getTotalScrollRange() - futureOffset;
        // Collapse is reported only at exactly zero, but reopening needs more than 20 pixels of
        // delta; the gap keeps small jitters near the top from toggling the state back and forth.
        if (isExpanded) {
            if (delta == 0) {
                isExpanded = false;
                onAppBarLayoutOffsetChanged.onOffsetState(false);
            }
        } else {
            // Reopening by scrolling also clears the user's collapsed choice, resets the icon and
            // shows the tabs, so the button and bar stay in step.
            if (delta > 20) {
                isExpanded = true;
                isWebViewExpanded = false;
                setExpandedIcon();
                onAppBarLayoutOffsetChanged.onOffsetState(true);
                tlWebstory.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded only while the places page is current; getItem returns the
        // stored fragment field, so the identity comparison is valid.
        if (webStoryPoisFragment != null && adapter.getItem(vpWebstory.getCurrentItem()) == webStoryPoisFragment) {
            webStoryPoisFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always serves the two fragments built in onCreateView, places at position 0 and the article
     * at position 1, instead of creating new ones.
     */
    public class WebStoryPagerAdapter extends FragmentStatePagerAdapter {

        WebStoryPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int pos) {

            Fragment f = null;

            switch (pos) {
                case 0:
                    f = webStoryPoisFragment;
                    break;
                case 1:
                    f = webStoryArticleFragment;
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int pos) {

            String title = "";
            switch (pos) {
                case 0:
                    // The places count picks the plural form and is also filled into the text; for
                    // example 3 ids give the plural form with 3 in it.
                    title = getResources().getQuantityString(R.plurals.discover_webstory_places, placeCount, placeCount);
                    break;
                case 1:
                    title = getResources().getString(R.string.discover_webstory_view_article);
                    break;
            }

            return title;
        }
    }

    /**
     * Implemented by the host activity and called with false when the app bar has fully collapsed
     * and true when it opens again.
     */
    public interface OnAppBarLayoutOffsetChanged {
        void onOffsetState(boolean isExpand);
    }

}
