/*
 * Adapts one place to the offline index. Its UID is uniqueId in decimal, its indexed text is name,
 * and its filter tags come from _tags. The boxed Float and Long fields can stay null, while
 * bookingReviewNumber and categoryId default to 0.
 */
package com.elbedor.algolia.model;

import com.algolia.search.Indexable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One place of a map's offline index; its UID is the place's unique id. */
public class MapObjectIndexable implements Indexable {

    public long uniqueId;
    public String name;
    public double lat;
    public double lng;
    /** Offline category id. */
    public int categoryId;
    public String nameEn, nameDe, nameFr, nameEs, nameIt;
    public Float score;
    public Float wikiScore;
    public String street;
    public String phone;
    public String website;
    /** JSON of model.online.OpeningHours. */
    public String openingHours;
    public Long hotelId;
    public Float hotelPriceMin;
    public Float hotelPriceMax;
    public Float hotelRating;
    public Float bookingReviewScore;
    public int bookingReviewNumber;
    public String bookingURL;
    public String hotelCoverImage;
    public String hotelCurrency;
    /** Tags a query can filter on, e.g. the title of the place's wiki article. */
    public ArrayList<String> _tags;

    @Override
    public String getUID() {
        return String.valueOf(uniqueId);
    }

    @Override
    public String textToIndex() {
        return name;
    }

    @Override
    public List<String> getTags() {
        // A null list gives an empty immutable list, so callers never receive null. A non-null
        // list is returned as is, so a caller who changes it also changes _tags.
        return _tags != null ? _tags : Collections.<String>emptyList();
    }
}
