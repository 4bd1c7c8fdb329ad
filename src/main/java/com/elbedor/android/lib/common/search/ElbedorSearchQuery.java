/*
 * A chainable, mutable description of one search. Fields are package-private so search code in the
 * same package reads them directly. Defaults are a distance search with 20 hits per page and no
 * location, radius, precision, box, time limit or categories. Which setLocation overload was
 * called last decides the kind of results.
 */
package com.elbedor.android.lib.common.search;

import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.GeoPoint;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;

import java.util.EnumSet;

/**
 * What to search: text (none lists the best places), around which point and how far, in which
 * index, and which categories. A query located with a poi.GeoPoint gets Places as results, one
 * located with a model.GeoPoint gets MapObjects.
 */
public class ElbedorSearchQuery {

    public enum SearchType {
        SEARCH_TYPE_DISTANCE, SEARCH_TYPE_REGION, SEARCH_TYPE_WORLDWIDE
    }

    /**
     * Set to "" by the no-argument constructor.
     */
    final String query;
    SearchType searchType = SearchType.SEARCH_TYPE_DISTANCE;
    /**
     * Boxed so that null means no location; the two values are always set together.
     */
    Double lat, lng;
    /**
     * Set by every setLocation call, including one with a null point.
     */
    boolean placeResults;
    /**
     * null means the value was never set.
     */
    Integer radius, precision;
    VisibleMapAreaBBox visibleMapAreaBBox;
    long onlineTimeLimit;
    int hitsPerPage = 20;
    int maxHitsToRetrieve;
    final EnumSet<Category.PredefinedAbstractCategory> categories = EnumSet.noneOf(Category.PredefinedAbstractCategory.class);

    public ElbedorSearchQuery() {
        this("");
    }

    public ElbedorSearchQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public ElbedorSearchQuery setSearchType(SearchType searchType) {
        this.searchType = searchType;
        return this;
    }

    public ElbedorSearchQuery setLocation(GeoPoint location) {
        // A null point clears lat and lng but still marks the result kind, so the overload called
        // last decides it.
        return setLocation(location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude(), false);
    }

    public ElbedorSearchQuery setLocation(com.elbedor.android.lib.poi.GeoPoint location) {
        return setLocation(location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude(), true);
    }

    private ElbedorSearchQuery setLocation(Double lat, Double lng, boolean placeResults) {
        this.lat = lat;
        this.lng = lng;
        this.placeResults = placeResults;
        return this;
    }

    public ElbedorSearchQuery setRadius(Integer meters) {
        this.radius = meters;
        return this;
    }

    public ElbedorSearchQuery setPrecision(Integer meters) {
        this.precision = meters;
        return this;
    }

    public ElbedorSearchQuery setVisibleMapAreaBBox(VisibleMapAreaBBox bbox) {
        this.visibleMapAreaBBox = bbox;
        return this;
    }

    /** How long the online index may take before the offline result is used; 0 waits for it. */
    public ElbedorSearchQuery setOnlineTimeLimit(long millis) {
        this.onlineTimeLimit = millis;
        return this;
    }

    public ElbedorSearchQuery setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    /** 0 retrieves all hits. */
    public ElbedorSearchQuery setMaxHitsToRetrieve(int maxHits) {
        this.maxHitsToRetrieve = maxHits;
        return this;
    }

    public ElbedorSearchQuery addCategoriesToInclude(Category.PredefinedAbstractCategory... cats) {
        // The set ignores duplicates, and the query offers no way to remove a category once added.
        java.util.Collections.addAll(categories, cats);
        return this;
    }
}
