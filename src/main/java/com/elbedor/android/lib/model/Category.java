/*
 * Declares what a place category exposes: an id string, localized singular and plural names, a
 * tracking name, Android resource ids for icons, color and photo placeholder, a level and parent
 * category, type checks, and the map overlay type used to draw it.
 */
package com.elbedor.android.lib.model;

import com.elbedor.android.maprenderergl.entities.Overlay;

public interface Category {

    /**
     * Fixed set of abstract category kinds; no method of this interface returns or takes them.
     */
    enum PredefinedAbstractCategory {
        HOTEL, WIKI, SUBWAY_ENTRANCE, PROFESSIONAL_AND_OTHER_PLACES, FOOD, NIGHTLIFE_SPOT,
        OUTDOOR_AND_RECREATION, ARTS_AND_ENTERTAINMENT
    }

    String getCategoryIdString();

    String getLocalizedName();

    String getLocalizedPluralName();

    String getTrackingName();

    int getSavedPlaceDrawableResourceId();

    int getCategoryIconDrawableResourceId();

    int getNewCategoryIconDrawableResourceId();

    int getColorResourceId();

    int getPhotoPlaceholderDrawableResourceId();

    int getLevel();

    Category getParentCategory();

    boolean isHotelCategory();

    boolean isWikiCategory();

    boolean isSubwayEntranceCategory();

    boolean isRoadCategory();

    Overlay.Type getOverlayType();


}
