/*
 * Builds a clickable card for one tour from two JSON objects. The constructor inflates the layout,
 * then reads the currency from the metadata before the tour fields, because the price text needs
 * currencySymbol. JSON errors are caught and printed, which leaves the fields after the failing
 * key unfilled. A click opens the tour screen, but only once tourId has been read.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.helpers.ToursHelper;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.hub.ElbedorImageLoader;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiActivityView extends RelativeLayout implements View.OnClickListener {

    /**
     * This value replaces the "[format_id]" placeholder in the picture URL to request a size
     * variant.
     */
    private static final int PREVIEW_IMAGE_SIZE_CODE = 1;

    Context mContext;
    TextView tvTitle;
    LinearLayout llScoreStars;
    TextView tvNumberOfReviews;
    ImageView ivPreview;
    TextView tvPrice;

    String tourId;
    String url;
    String currencySymbol;

    public PoiActivityView(Context context, JSONObject tour, JSONObject metadata) {
        super(context);
        mContext = context;
        init();
        // The order matters because setTour builds the price string from the currencySymbol set
        // here.
        setMetadata(metadata);
        setTour(tour);
    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_poi_activity, this);
        view.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_act_title);
        llScoreStars = (LinearLayout) findViewById(R.id.ll_act_score_stars);
        tvNumberOfReviews = (TextView) findViewById(R.id.tv_act_review_number);
        ivPreview = (ImageView) findViewById(R.id.iv_act_preview);
        tvPrice = (TextView) findViewById(R.id.tv_act_price);
    }

    private void setMetadata(JSONObject metadata) {
        try {
            String currencyCode = metadata.getJSONObject("exchange").getString("currency");
            currencySymbol = UnitHelper.getCurrencySymbol(currencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTour(JSONObject tour) {
        try {
            // A missing key throws and skips the rest of setTour; for example, without "price" the
            // picture and stars are never set, while tourId, url and the title already are.
            tourId = tour.getString("tour_id");
            url = tour.getString("url");

            String title = tour.getString("title");
            tvTitle.setText(title);

            int reviewsNumber = tour.getInt("number_of_ratings");
            // The count both selects the plural form and fills the format argument.
            String reviewsText = getResources().getQuantityString(R.plurals.poi_activity_reviews, reviewsNumber, reviewsNumber);
            tvNumberOfReviews.setText(reviewsText);

            double price = tour.getJSONObject("price").getJSONObject("values").getDouble("amount");
            // The price is rounded to a whole number and prefixed with the symbol; for example,
            // 24.5 becomes 25, giving symbol plus "25".
            String priceText = String.format(getResources().getString(R.string.poi_activities_price_from), currencySymbol + Math.round(price));
            tvPrice.setText(priceText);

            JSONArray pictures = tour.getJSONArray("pictures");
            if (pictures != null && pictures.length() > 0) {
                // Only the first picture is used.
                String previewUrl = pictures.getJSONObject(0).getString("url").replace("[format_id]", String.valueOf(PREVIEW_IMAGE_SIZE_CODE));
                // The container returned right away supplies a cached bitmap or null, and the
                // listener sets the image later once it has downloaded.
                ivPreview.setImageBitmap(ElbedorImageLoader.getInstance().get(previewUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                        // The null check keeps an immediate callback without a bitmap from
                        // clearing the image.
                        if (imageContainer.getBitmap() != null) {
                            ivPreview.setImageBitmap(imageContainer.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.v("PoiActivityView#loadImage", "Image error");
                    }
                }).getBitmap());
            }

            float rating = BigDecimal.valueOf(tour.getDouble("overall_rating")).floatValue();
            // Rounds to the nearest half: 3.7 gives 7.4, which rounds to 7, so 3.5; 4.8 gives 9.6,
            // which rounds to 10, so 5.0.
            showScoreStars(Math.round(rating * 2f ) / 2f);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showScoreStars(float score) {
        int fullStars = (int) score;
        boolean hasHalf = false;

        // For 3.5, fullStars is 3 and (int) 35 % 10 is 5, so a half star is drawn.
        if ((int)(score * 10) % 10 > 0) hasHalf = true;

        ColorFilter cf = new PorterDuffColorFilter(getResources().getColor(R.color.color_poi_red), PorterDuff.Mode.MULTIPLY);

        // Always appends five stars without clearing the layout, which relies on this method
        // running once per view.
        for (int i = 0; i < 5; i++) {
            ImageView ivStar = new ImageView(mContext);
            ivStar.setColorFilter(cf);
            ivStar.setPadding(0, 0, DeviceHelper.dpToPx(2), 0);
            if (i < fullStars) {
                ivStar.setImageResource(R.drawable.ic_rating_full);
            } else if (hasHalf) {
                // Resetting the flag limits the half star to the first slot after the full stars;
                // 3.5 draws three full stars, one half and one empty.
                hasHalf = false;
                ivStar.setImageResource(R.drawable.ic_rating_half);
            } else {
                ivStar.setImageResource(R.drawable.ic_rating_empty);
            }
            llScoreStars.addView(ivStar);
        }
    }

    @Override
    public void onClick(View view) {
        // If reading tour_id failed, tourId is still null and the click does nothing.
        if (StringHelper.isNotEmpty(tourId)) {
            mContext.startActivity(ToursHelper.getShowGygTourIntent(mContext, tourId, "single_poi_single_activity", "POI Screen"));
        }
    }
}
