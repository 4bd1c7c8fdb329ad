/*
 * Holds the hotel price, rating, link, image, currency and review figures for one map object and
 * turns them into display strings through Android string resources. An instance is filled either
 * from explicit values or copied from a MapObjectIndexable search record, and the getters return
 * the stored values unchanged. The three label methods unbox the score, the count and the prices,
 * so those values need to be set before the methods are called.
 */
package com.elbedor.android.lib.maps;

import android.content.Context;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.R;

import java.text.NumberFormat;

public class AddonEntry {

    /**
     * Every value is boxed, so each can be absent; nothing here substitutes a default.
     */
    private Float booking_price_min;
    private Float booking_price_max;
    private Float booking_rating;
    private String booking_url;
    private String booking_image;
    private String booking_currency;
    private Float booking_reviews_number;
    private Float booking_reviews_score;

    public AddonEntry(Float booking_price_min, Float booking_price_max, Float booking_rating, String booking_url, String booking_image, String booking_currency, Float booking_reviews_number, Float booking_reviews_score) {
        super();
        this.booking_price_min = booking_price_min;
        this.booking_price_max = booking_price_max;
        this.booking_rating = booking_rating;
        this.booking_url = booking_url;
        this.booking_image = booking_image;
        this.booking_currency = booking_currency;
        this.booking_reviews_number = booking_reviews_number;
        this.booking_reviews_score = booking_reviews_score;
    }

    /**
     * Copies the record's hotel fields one to one; the review count is cast to float to fit the
     * field type.
     */
    public AddonEntry(MapObjectIndexable mapObject) {
        this.booking_price_min = mapObject.hotelPriceMin;
        this.booking_price_max = mapObject.hotelPriceMax;
        this.booking_rating = mapObject.hotelRating;
        this.booking_url = mapObject.bookingURL;
        this.booking_image = mapObject.hotelCoverImage;
        this.booking_currency = mapObject.hotelCurrency;
        this.booking_reviews_number = (float) mapObject.bookingReviewNumber;
        this.booking_reviews_score = mapObject.bookingReviewScore;
    }

    public Float getBooking_price_min() {
        return booking_price_min;
    }

    public Float getBooking_price_max() {
        return booking_price_max;
    }

    public Float getBooking_rating() {
        return booking_rating;
    }

    public String getBooking_url() {
        return booking_url;
    }

    public String getBooking_image() {
        return booking_image;
    }

    public String getBooking_currency() {
        return booking_currency;
    }

    public Float getBooking_reviews_number() {
        return booking_reviews_number;
    }

    public Float getBooking_reviews_score() {
        return booking_reviews_score;
    }


    /**
     * Picks a wording from the review score using strict greater-than thresholds, then fills the
     * booking_rating template with that wording and the score. Example: 9.0 is not above 9 but is
     * above 8.5, so it gets booking_rating_8_5; a score of exactly 4 or lower falls through to
     * booking_rating_0.
     */
    public String getReviewLabel(Context context) {
        int scoreResource;
        if (booking_reviews_score > 9.5)
            scoreResource = R.string.booking_rating_9_5;
        else if (booking_reviews_score > 9)
            scoreResource = R.string.booking_rating_9;
        else if (booking_reviews_score > 8.5)
            scoreResource = R.string.booking_rating_8_5;
        else if (booking_reviews_score > 8)
            scoreResource = R.string.booking_rating_8;
        else if (booking_reviews_score > 7)
            scoreResource = R.string.booking_rating_7;
        else if (booking_reviews_score > 6)
            scoreResource = R.string.booking_rating_6;
        else if (booking_reviews_score > 5.5)
            scoreResource = R.string.booking_rating_5_5;
        else if (booking_reviews_score > 5)
            scoreResource = R.string.booking_rating_5;
        else if (booking_reviews_score > 4)
            scoreResource = R.string.booking_rating_4;
        else
            scoreResource = R.string.booking_rating_0;

        // Formats the score in the default locale with at most one fractional digit, e.g. 8.66
        // becomes 8.7, using the device's decimal separator.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        return context.getString(R.string.booking_rating, context.getString(scoreResource), nf.format(booking_reviews_score));
    }

    public String getReviewSubLabel(Context context) {
        // The count is truncated to int and passed twice: once to choose the plural form and once
        // as the format argument. For example, 1.0 selects the singular form and prints 1.
        return context.getResources().getQuantityString(R.plurals.booking_reviews, booking_reviews_number.intValue(), booking_reviews_number.intValue());
    }

    public String getPriceLabel(Context context) {
        // Prices are truncated, not rounded, e.g. a minimum of 79.9 shows as 79; the currency
        // string is inserted as given.
        return context.getString(R.string.booking_price_from_to, booking_currency, booking_price_min.intValue(), booking_price_max.intValue());
    }

}
