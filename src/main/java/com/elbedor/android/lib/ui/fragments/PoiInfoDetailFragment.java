/*
 * Builds a point-of-interest detail screen from the MapObject held by the hosting
 * PoiInfoDetailActivity. onCreateView inflates the layout and binds its views in init. It then
 * fills the header, starts an asynchronous cover image download, and builds three sections:
 * information rows, weekly opening hours and yes/no features. Each section is a LinearLayout that
 * gets PoiInformationView rows appended; it hides its first row's divider and is made visible only
 * once it holds at least one row. Tapping the show-on-map text opens a map activity for the
 * object, and the availability button records a tracking event before opening a booking page in a
 * browser.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.helpers.TrackingHelper;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.common.helpers.UserFeatureHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.online.OpeningHours;
import com.elbedor.android.lib.ui.activities.PoiInfoDetailActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.views.PoiInformationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the click listener for the show-on-map text and the availability button, and
 * as the app bar's offset listener.
 */
public class PoiInfoDetailFragment extends UlmFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * getFormattedTime stops at this index, so each day shows at most two time ranges.
     */
    private static final int MAX_SHOW_UP_OPENING_HOURS = 2;
    /**
     * Size of the slot list in setOpeningHours, where day numbers 1..7 map to indices 0..6.
     */
    private static final int NUMBER_OF_DAYS = 7;

    /**
     * Takes no arguments, because every value shown is read from the hosting
     * PoiInfoDetailActivity.
     */
    public static Fragment newInstance() {
        return new PoiInfoDetailFragment();
    }

    /**
     * Set in onAttach and cast to PoiInfoDetailActivity throughout, so hosting this fragment in
     * any other activity fails with a ClassCastException.
     */
    Context mContext;
    View rootView;
    /**
     * Assigned in onCreateView before any set* method runs; the click handlers also read it.
     */
    MapObject mapObject;

    AppBarLayout appBarLayout;
    Toolbar toolbar;
    ImageView ivCover;
    TextView tvName;
    TextView tvCategory;
    TextView tvLocation;
    TextView tvShowOnMap;
    Button btnCheckAvailability;
    LinearLayout llHoursView;
    LinearLayout llHours;
    LinearLayout llInformation;
    LinearLayout llFeaturesView;
    LinearLayout llFeatures;
    ImageView ivFoursquareLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment contribute to the options menu of the activity's toolbar.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the root element are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_poi_info_detail, null);
        // Must run before the toolbar is handed to the activity, since init is what looks the
        // toolbar up.
        init();
        ((PoiInfoDetailActivity) mContext).setSupportActionBar(toolbar);
        ((PoiInfoDetailActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Every later step reads this object, so it must be fetched before the set* methods are
        // called.
        mapObject = ((PoiInfoDetailActivity) mContext).getMapObject();

        // The button is only switched to visible here; if either condition fails it keeps whatever
        // visibility the layout gives it.
        if (mapObject.hasBooking() && !UserFeatureHelper.getInstance(mContext).has("HIDE_BOOKING_COM")) {
            btnCheckAvailability.setVisibility(View.VISIBLE);
        }

        // data source 3 is Foursquare
        if (mapObject.checkDataSourceMap(3)) {
            ivFoursquareLogo.setVisibility(View.VISIBLE);
        }
        tvName.setText(mapObject.getLocalizedName());
        tvCategory.setText(mapObject.getPrimaryCategory().getLocalizedName());
        tvLocation.setText(mapObject.getLocationDescription());
        List<Integer> mapIds = mapObject.getDownloadedMapIds();
        // Hidden when no downloaded maps contain the object, whether the list is null or empty,
        // because there is then nothing to focus on.
        if (mapIds == null || mapIds.size() == 0) {
            tvShowOnMap.setVisibility(View.GONE);
        }
        // setImage only queues a download and returns at once, so the text sections below are
        // filled before the cover arrives.
        setImage();
        setInfo();
        setOpeningHours();
        setFeatures();

        return rootView;
    }

    /**
     * Looks up every view once and caches it in the fields, so the set* methods and onClick can
     * use them without further lookups.
     */
    private void init() {

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ivCover = (ImageView) rootView.findViewById(R.id.iv_poi_cover);
        tvName = (TextView) rootView.findViewById(R.id.tv_poi_name);
        tvCategory = (TextView) rootView.findViewById(R.id.tv_poi_category);
        tvLocation = (TextView) rootView.findViewById(R.id.tv_poi_location);
        tvShowOnMap = (TextView) rootView.findViewById(R.id.tv_show_on_map);
        btnCheckAvailability = (Button) rootView.findViewById(R.id.btn_check_availability);
        llInformation = (LinearLayout) rootView.findViewById(R.id.ll_poi_information_view);
        llHoursView = (LinearLayout) rootView.findViewById(R.id.ll_poi_hours_view);
        llHours = (LinearLayout) rootView.findViewById(R.id.ll_poi_opening_hours);
        llFeaturesView = (LinearLayout) rootView.findViewById(R.id.ll_poi_features_view);
        llFeatures = (LinearLayout) rootView.findViewById(R.id.ll_poi_features);
        ivFoursquareLogo = (ImageView) rootView.findViewById(R.id.iv_poi_foursquare_logo);


        tvShowOnMap.setOnClickListener(this);
        btnCheckAvailability.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(this);
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The framework attaches a fragment before calling onCreateView, so mContext is already
        // set when the casts there run.
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the cover URL from the activity and skips everything when it is null or empty. The
     * ImageRequest passes 0 for both maximum width and height, which makes Volley decode the
     * bitmap at full size. On success the bitmap replaces the cover image. On failure the error is
     * only logged and the cover keeps its layout content.
     */
    private void setImage() {

        String url = ((PoiInfoDetailActivity) mContext).getImage();

        if (StringHelper.isNotEmpty(url)) {

            Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    ivCover.setImageBitmap(response);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("PoiDetailImagePagerAdapter.instantiateItem", error);
                }
            };

            ImageRequest imgRequest = new ImageRequest(url, listener, 0, 0, Bitmap.Config.ARGB_8888, errorListener);
            CityMaps2GoApplication.get().getRequestQueue().add(imgRequest);
        }
    }

    /**
     * Appends rows in a fixed order: address, booking price, stars, price with wifi, phone,
     * website, and two social links. Any value that is missing skips its row. A field map of 0
     * returns before any row is added, which leaves the information section untouched.
     */
    private void setInfo() {
        if (mapObject.getFieldMap() == 0) {
            return;
        }

        String address = mapObject.getDisplayableAddress();

        if (StringHelper.isNotEmpty(address)) {
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.ADDRESS);
            v.setDataA(address);

            llInformation.addView(v);
        }

        String hotelPrice = mapObject.getBookingPriceLabel(mContext);
        if (StringHelper.isNotEmpty(hotelPrice)) {
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.BOOKING_PRICE);
            v.setDataA(hotelPrice);
            llInformation.addView(v);
        }

        Float stars = mapObject.getBookingRating();
        if (stars != null && stars > 0f) {
            // The rating is truncated, not rounded: a rating of 4.7 becomes 4, giving "4-"
            // followed by the localized stars text.
            String starsLabel = String.format("%d-" + getString(R.string.poi_booking_stars), (int) stars.floatValue());
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.BOOKING_STARS);
            v.setDataA(starsLabel);
            llInformation.addView(v);
        }

        Integer price = mapObject.getPriceLevel();
        Integer extraWifiInfo = mapObject.getExtraWifiInfo();

        // A single combined row is shown when there is a positive price level or any wifi value;
        // either of its two labels may be empty.
        if ((price != null && price > 0) || (extraWifiInfo != null)) {
            String priceLabel = "";
            if (price != null && price > 0) {
                // A currency symbol longer than one character is replaced with the USD symbol, so
                // the four-symbol scale stays one character per step.
                String currency = UnitHelper.getCurrencySymbol(UnitHelper.getCurrencyCode(Locale.getDefault()));
                if (currency.length() > 1) {
                    currency = UnitHelper.getUSDCurrencySymbol();
                }
                // Level 2 with "$" yields "$$" followed by "$$" wrapped in a font color tag, so
                // four symbols always appear and only the first "price" many sit outside the tag.
                // Levels outside 1..4 leave the price label empty.
                switch (price) {
                    case 1:
                        priceLabel = currency + "<font color=#EAEAEA>" + currency + currency + currency + "</font>";
                        break;
                    case 2:
                        priceLabel = currency + currency + "<font color=#EAEAEA>" + currency + currency + "</font>";
                        break;
                    case 3:
                        priceLabel = currency + currency + currency + "<font color=#EAEAEA>" + currency + "</font>";
                        break;
                    case 4:
                        priceLabel = currency + currency + currency + currency;
                        break;
                }
            }

            String wifiLabel = "";
            if (extraWifiInfo != null) {
                // Only 0 means no wifi; any other value, including a negative one, is shown as
                // available.
                if (extraWifiInfo == 0)
                    wifiLabel = getString(R.string.poi_no_wifi_available);
                else
                    wifiLabel = getString(R.string.poi_wifi_available);
            }

            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_B, PoiInformationView.Mode.PRICE_AND_WIFI);
            v.setDataB(priceLabel, wifiLabel, true);

            llInformation.addView(v);
        }

        String phone = mapObject.getPhone();
        if (StringHelper.isNotEmpty(phone)) {
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.PHONE);
            // The raw number is formatted using the object's country code before display.
            v.setDataA(UnitHelper.formattedPhoneNumber(phone, mapObject.getCountryCode()));
            llInformation.addView(v);
        }

        String website = mapObject.getWebsite();
        // Unlike the other fields, the website has to pass isAllowedWebUrl, so a non-empty value
        // can still be left out.
        if (StringHelper.isAllowedWebUrl(website)) {
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.WEBSITE);
            v.setDataA(website);

            llInformation.addView(v);
        }

        String facebook = mapObject.getFacebook();
        if (StringHelper.isNotEmpty(facebook)) {
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.FACEBOOK);
            v.setDataA(facebook);

            llInformation.addView(v);
        }

        String twitter = mapObject.getTwitter();
        if (StringHelper.isNotEmpty(twitter)) {
            PoiInformationView v = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_A, PoiInformationView.Mode.TWITTER);
            v.setDataA(twitter);
            llInformation.addView(v);
        }

        // Hiding the first row's divider keeps the list from starting with a line. The section
        // only becomes visible when at least one row was added.
        if (llInformation.getChildCount() > 0) {
            llInformation.getChildAt(0).findViewById(R.id.view_line).setVisibility(View.GONE);
            llInformation.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns at once when there are no complex opening hours. Otherwise it places the known days
     * into seven fixed slots so that every weekday gets exactly one row, in order from day 1 to
     * day 7.
     */
    private void setOpeningHours() {

        if (mapObject.getComplexOpeningHours() == null) {
            return;
        }

        if (mapObject.getComplexOpeningHours().getDays() != null) {
            OpeningHours openingHours = mapObject.getComplexOpeningHours();
            List<OpeningHours.DayOfWeek> days = new ArrayList<>();
            for (int i = 0; i < NUMBER_OF_DAYS; i++) {
                days.add(null);
            }
            for (OpeningHours.DayOfWeek day : openingHours.getDays()) {
                // Day numbers are 1-based, so day 3 goes to index 2. A number outside 1..7 throws
                // IndexOutOfBoundsException, and a repeated day overwrites the earlier entry.
                days.set(day.getDay() - 1, day);
            }

            // Always adds seven rows; a slot with no entry shows the closed label rather than
            // being skipped.
            for (int i = 0; i < days.size(); i++) {
                PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);
                OpeningHours.DayOfWeek day = days.get(i);

                String timeLabel;
                if (day != null) {
                    timeLabel = getFormattedTime(day.getOpen());
                } else {
                    timeLabel = getString(R.string.poi_closed);
                }

                // Passes the 1-based day number back, matching the day - 1 used when the slots
                // were filled.
                poiInformationView.setDataC(UnitHelper.formattedOpeningHoursDay(i + 1, 2), timeLabel);

                llHours.addView(poiInformationView);
            }
        }

        // When getDays() is null no rows are added, so this check keeps both the hours section and
        // its separator line hidden.
        if (llHours.getChildCount() > 0) {

            llHours.getChildAt(0).findViewById(R.id.view_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_line_hours).setVisibility(View.VISIBLE);

            llHoursView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each feature is a nullable Boolean: null skips its row, true shows the yes text and false
     * shows the no text. Rows are appended in the fixed order of the checks below.
     */
    private void setFeatures() {

        if (mapObject.getTakesReservations() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.takes_reservations), mapObject.getTakesReservations() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getTakesCreditCards() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.takes_credit_cards), mapObject.getTakesCreditCards() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasOutdoorSeating() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_outdoor_seating), mapObject.getHasOutdoorSeating() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasParking() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_parking), mapObject.getHasParking() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasStreetParking() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_street_parking), mapObject.getHasStreetParking() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasValetParking() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_valet_parking), mapObject.getHasValetParking() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasWifi() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_wifi), mapObject.getHasWifi() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasMusic() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_music), mapObject.getHasMusic() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasCoatcheck() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_coat_check), mapObject.getHasCoatcheck() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getHasRestroom() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.has_restroom), mapObject.getHasRestroom() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        if (mapObject.getIsWheelchairAccessible() != null) {
            PoiInformationView poiInformationView = new PoiInformationView(mContext, PoiInformationView.ViewType.VIEW_TYPE_C);

            poiInformationView.setDataC(mContext.getString(R.string.is_wheelchair_accessible), mapObject.getIsWheelchairAccessible() ? mContext.getString(R.string.yes) : mContext.getString(R.string.no));

            llFeatures.addView(poiInformationView);
        }

        // Follows the same pattern as the other sections: the first row loses its divider, and the
        // separator and the section show only when some feature was known.
        if (llFeatures.getChildCount() > 0) {
            llFeatures.getChildAt(0).findViewById(R.id.view_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_line_features).setVisibility(View.VISIBLE);

            llFeaturesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks the booking click and opens the hotel's booking page in a browser.
     */
    private void onBookNowClicked() {
        // Without booking data nothing is tracked or opened and only an error is logged.
        if (mapObject.hasBooking()) {
            Map<String, String> attrs = new HashMap<>();
            attrs.putAll(TrackingHelper.getBookingWebAttrs(mapObject, ((PoiInfoDetailActivity) mContext).getCameFrom(), "banner_POI_detail_screen"));
            // Added after the booking attributes, so on a duplicate key the general map-object
            // value wins.
            attrs.putAll(TrackingHelper.getMapObjectGeneralAttrs(mContext, mapObject));
            TrackingManager.getInstance().tagEvent("Hotel_booking_web", attrs);

            String label = "Android_Phone";
            // Built as the booking domain + "hotel/" + the object's booking URL + a query ending
            // in label=Android_Phone. For example, with booking URL "x.html" the path part reads
            // "hotel/x.html".
            String url = PoiDetailFragment.getBookingDomain(mContext) + "hotel/" + mapObject.getBookingUrl() + "?aid=YOUR_AFFILIATE_ID&label=" + label;

            Logger.d("PoiInfoDetailFragment.book.onClick", "opening url:" + url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);

        } else {
            Logger.e("PoiInfoDetailFragment.book.onClick", "url was null:" + mapObject);
        }
    }


    // maps a Monday-based day index (1..7) to the Calendar day of week and returns its full name
    private String getStringOfDay(int i) {
        // For example, 7 becomes Calendar.SUNDAY (1) and 1 becomes Calendar.MONDAY (2). A value
        // outside 1..7 is passed to Calendar unchanged.
        Calendar c = Calendar.getInstance();
        switch (i) {
            case 1:
                i = 2;
                break;
            case 2:
                i = 3;
                break;
            case 3:
                i = 4;
                break;
            case 4:
                i = 5;
                break;
            case 5:
                i = 6;
                break;
            case 6:
                i = 7;
                break;
            case 7:
                i = 1;
                break;
        }
        c.set(Calendar.DAY_OF_WEEK, i);
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    /**
     * Joins up to two ranges with newlines. For example, ranges A–B and C–D give "A — B\nC — D".
     * An entry that carries a comment stops the loop, so a comment on the first entry yields an
     * empty string, and so does an empty list.
     */
    private String getFormattedTime(List<OpeningHours.OpeningHoursPerDay> hoursPerDayList) {
        StringBuilder hourLabel = new StringBuilder();
        for (int i = 0; i < hoursPerDayList.size(); i++) {
            // Checked before anything is appended, so at most indices 0 and 1 are rendered.
            if (i == MAX_SHOW_UP_OPENING_HOURS) {
                break; // Show just two
            }
            if (StringHelper.isNotEmpty(hoursPerDayList.get(i).getComment())) {
                break; // if exists comment, just don't show
            }
            // Every entry after the first, a twenty-four-hours one too, starts on a new line.
            if (i > 0)
                hourLabel.append("\n");
            if (hoursPerDayList.get(i).isTwentyFourHours()) {
                hourLabel.append(getString(R.string.open_twenty_four_hours));
            } else {
                hourLabel.append(String.format(hoursPerDayList.get(i).getReadableHourFrom()));
                // Inserts an em dash with spaces on both sides between the start and end hours.
                hourLabel.append(" \u2014 ");
                hourLabel.append(String.format(hoursPerDayList.get(i).getReadableHourTo()));
            }
        }

        return hourLabel.toString();
    }

    @Override
    public void onClick(View view) {

        // Dispatches on view id. Only the two views registered in init reach this method, so any
        // other id does nothing.
        if (view.getId() == R.id.tv_show_on_map) {
            // Casts the context to Activity, which holds because it is the hosting
            // PoiInfoDetailActivity.
            FrameworkHelper.startFocusSaveActivity((Activity)mContext, mapObject);
        }
        else if (view.getId() == R.id.btn_check_availability) {
            onBookNowClicked();
        }

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }
}
