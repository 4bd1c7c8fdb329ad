/*
 * Holds one map place decoded from JSON by Gson: ids, name, coordinates, type and categories, two
 * scores, per-language names and descriptions, private edit fields, a publish flag and a nested
 * "meta" string. Each @Expose field is filled from the key given in its @SerializedName. The meta
 * field has no @Expose and stays null until parseMeta decodes metaStr into a Meta. All getters for
 * phone, website, street, opening hours and booking data read that Meta, so they return null until
 * parseMeta has run on a non-null metaStr.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class HubMapObject {

    /**
     * Shape of the JSON held in metaStr, with upper-case keys. It is only built by parseMeta and
     * only read through the outer class's getters.
     */
    public class Meta {
        @Expose
        @SerializedName("PHONE")
        private String phone;
        @Expose
        @SerializedName("WEBSITE")
        private String website;
        @Expose
        @SerializedName("ADDRSTREET")
        private String street;
        @Expose
        @SerializedName("OPENING_HOURS")
        private String openingHours;
        /**
         * From HOTEL_ID on, the fields are read through the getBooking* getters; note that the
         * "RATING" key lands in bookingRating.
         */
        @Expose
        @SerializedName("HOTEL_ID")
        private Long bookingId;
        @Expose
        @SerializedName("PRICE_MAX")
        private Float bookingPriceMax;
        @Expose
        @SerializedName("PRICE_MIN")
        private Float bookingPriceMin;
        @Expose
        @SerializedName("REVIEWS_NUMBER")
        private Integer bookingReviewsNumber;
        @Expose
        @SerializedName("REVIEWS_SCORE")
        private Float bookingReviewsScore;
        @Expose
        @SerializedName("URL_PATH")
        private String bookingUrl;
        @Expose
        @SerializedName("CURRENCY")
        private String bookingCurrency;
        @Expose
        @SerializedName("RATING")
        private Float bookingRating;
    }

    /**
     * The JSON key "id" is stored as hubId, separate from uniqueId below.
     */
    @Expose
    @SerializedName("id")
    private Long hubId;

    @Expose
    @SerializedName("uniqueId")
    private Long uniqueId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("latitude")
    private Double lat;

    @Expose
    @SerializedName("longitude")
    private Double lng;

    @Expose
    @SerializedName("objType")
    private Integer mapObjectType;

    /**
     * Returned by getOfflineCategoryId, while the "categoryIds" list below is returned by
     * getOnlineCategoryIds.
     */
    @Expose
    @SerializedName("categoryId")
    private Integer categoryId;

    /**
     * Category ids arrive as strings here, unlike the single Integer categoryId.
     */
    @Expose
    @SerializedName("categoryIds")
    private List<String> onlineCategoryIds;

    /**
     * The JSON key "score" maps to wikiScore, while "elbedorScore" below maps to score. Keep the two
     * apart when renaming.
     */
    @Expose
    @SerializedName("score")
    private Float wikiScore;

    @Expose
    @SerializedName("name_EN")
    private String nameEn;

    @Expose
    @SerializedName("name_DE")
    private String nameDe;


    @Expose
    @SerializedName("name_FR")
    private String nameFr;

    @Expose
    @SerializedName("name_ES")
    private String nameEs;

    @Expose
    @SerializedName("name_IT")
    private String nameIt;

    @Expose
    @SerializedName("elbedorScore")
    private Float score;

    @Expose
    @SerializedName("locationDescription")
    private String locationDescription;

    @Expose
    @SerializedName("locationDescription_EN")
    private String locationDescriptionEn;

    @Expose
    @SerializedName("locationDescription_DE")
    private String locationDescriptionDe;

    @Expose
    @SerializedName("locationDescription_FR")
    private String locationDescriptionFr;

    @Expose
    @SerializedName("locationDescription_ES")
    private String locationDescriptionEs;

    @Expose
    @SerializedName("locationDescription_IT")
    private String locationDescriptionIt;

    @Expose
    @SerializedName("locationDescriptionGlobal")
    private String locationDescriptionGlobal;

    @Expose
    @SerializedName("locationDescriptionGlobal_EN")
    private String locationDescriptionGlobalEn;

    @Expose
    @SerializedName("locationDescriptionGlobal_DE")
    private String locationDescriptionGlobalDe;

    @Expose
    @SerializedName("locationDescriptionGlobal_FR")
    private String locationDescriptionGlobalFr;

    @Expose
    @SerializedName("locationDescriptionGlobal_ES")
    private String locationDescriptionGlobalEs;

    @Expose
    @SerializedName("locationDescriptionGlobal_IT")
    private String locationDescriptionGlobalIt;

    /**
     * Gson turns this value into a Date using whatever date format the Gson instance is set up
     * with.
     */
    @Expose
    @SerializedName("privateUpdated")
    private Date privateUpdated;

    @Expose
    @SerializedName("privateDeleted")
    private Boolean privateDeleted;

    @Expose
    @SerializedName("privateAuthorId")
    private Long privateAuthorId;

    @Expose
    @SerializedName("publish")
    private Boolean publish;

    /**
     * The "meta" key carries JSON text inside a string, not a nested object, so it is kept raw
     * here and decoded later by parseMeta.
     */
    @Expose
    @SerializedName("meta")
    private String metaStr;
    private HubMapObject.Meta meta;

    /**
     * Public, and also readable through getModelVersion.
     */
    @Expose
    @SerializedName("modelVersion")
    public Integer modelVersion;

    public HubMapObject() {
    }

    /**
     * Decodes at most once: after meta is set, later calls do nothing, even if a different Gson is
     * passed. If metaStr is null, meta stays null and every meta getter keeps returning null.
     * Malformed text makes Gson throw a JsonSyntaxException, which is not caught here.
     */
    public void parseMeta(Gson gson) {
        if (meta == null && metaStr != null) {
            meta = gson.fromJson(metaStr, HubMapObject.Meta.class);
        }
    }

    /**
     * Only name and both coordinates are required. For example, name "Cafe", lat 48.1 and lng null
     * gives false. Ids, type and categories are not checked.
     */
    public boolean isValid() {
        return name != null && lat != null && lng != null;
    }

    public Integer getModelVersion() {
        return modelVersion;
    }

    public Long getHubId() {
        return hubId;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getMapObjectType() {
        return mapObjectType;
    }

    /**
     * Reads the field filled from the "categoryId" key.
     */
    public Integer getOfflineCategoryId() {
        return categoryId;
    }

    public List<String> getOnlineCategoryIds() {
        return onlineCategoryIds;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameDe() {
        return nameDe;
    }

    public String getNameFr() {
        return nameFr;
    }

    public String getNameEs() {
        return nameEs;
    }

    public String getNameIt() {
        return nameIt;
    }

    public Float getScore() {
        return score;
    }

    public Float getWikiScore() {
        return wikiScore;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public String getLocationDescriptionEn() {
        return locationDescriptionEn;
    }

    public String getLocationDescriptionDe() {
        return locationDescriptionDe;
    }

    public String getLocationDescriptionFr() {
        return locationDescriptionFr;
    }

    public String getLocationDescriptionEs() {
        return locationDescriptionEs;
    }

    public String getLocationDescriptionIt() {
        return locationDescriptionIt;
    }

    public String getLocationDescriptionGlobal() {
        return locationDescriptionGlobal;
    }

    public String getLocationDescriptionGlobalEn() {
        return locationDescriptionGlobalEn;
    }

    public String getLocationDescriptionGlobalDe() {
        return locationDescriptionGlobalDe;
    }

    public String getLocationDescriptionGlobalFr() {
        return locationDescriptionGlobalFr;
    }

    public String getLocationDescriptionGlobalEs() {
        return locationDescriptionGlobalEs;
    }

    public String getLocationDescriptionGlobalIt() {
        return locationDescriptionGlobalIt;
    }

    public Date getPrivateUpdated() {
        return privateUpdated;
    }

    public Boolean getPrivateDeleted() {
        return privateDeleted;
    }

    public Long getPrivateAuthorId() {
        return privateAuthorId;
    }

    public Boolean getPublish() {
        return publish;
    }

    /**
     * Like every getter below, this returns null when parseMeta has not run or metaStr was null,
     * and also when the key was absent from the meta JSON.
     */
    public String getPhone() {
        return meta != null ? meta.phone : null;
    }

    public String getWebsite() {
        return meta != null ? meta.website : null;
    }

    public String getOpeningHours() {
        return meta != null ? meta.openingHours : null;
    }

    public String getStreet() {
        return meta != null ? meta.street : null;
    }

    /**
     * Filled from the meta key "HOTEL_ID".
     */
    public Long getBookingId() {
        return meta != null ? meta.bookingId : null;
    }

    public Float getBookingPriceMin() {
        return meta != null ? meta.bookingPriceMin : null;
    }

    public Float getBookingPriceMax() {
        return meta != null ? meta.bookingPriceMax : null;
    }

    /**
     * Filled from the meta key "RATING", not from a REVIEWS_* key.
     */
    public Float getBookingRating() {
        return meta != null ? meta.bookingRating : null;
    }

    public String getBookingUrl() {
        return meta != null ? meta.bookingUrl : null;
    }

    public String getBookingCurrency() {
        return meta != null ? meta.bookingCurrency : null;
    }

    public Integer getBookingReviewsNumber() {
        return meta != null ? meta.bookingReviewsNumber : null;
    }

    /**
     * Filled from "REVIEWS_SCORE". getBookingRating reads the separate "RATING" value.
     */
    public Float getBookingReviewsScore() {
        return meta != null ? meta.bookingReviewsScore : null;
    }
}
