/*
 * Abstract base for a located map object that holds a name, a coordinate, a loading state and a
 * map id, plus many optional attribute getters that return null, false or zero until a subclass
 * overrides them. Several values are derived once and then cached: the localized name, wiki
 * abstract and wiki URI (picked by the current UI language), the primary category, the downloaded
 * maps that cover the point, and the nearest such map that holds the object. Subclasses that
 * change the underlying data must clear the matching cache through resetLazyLoadedFields,
 * resetMapId or resetPossibleMapIds, because no setter here does that itself. For parcelling,
 * writeToParcel puts the type code first, but the Parcel constructor starts reading at the name,
 * so the reader must consume that code before it calls the constructor.
 */
package com.elbedor.android.lib.model.mapobject;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.FileHelper;
import com.elbedor.android.lib.common.helpers.ParcelHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.db.OfflineCategorySingleton;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PinsLayer;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.BoundaryHierarchy;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.GeoPoint;
import com.elbedor.android.lib.model.Recommendation;
import com.elbedor.android.lib.model.offline.OfflineCategory;
import com.elbedor.android.lib.model.online.OpeningHours;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Base type for every map object kind; mutating operations throw unless a subclass overrides them,
 * and the capability checks report false by default.
 */
public abstract class MapObject implements Parcelable {
    /**
     * Bit positions used with hasField, checkFieldMap and getFieldMap. Positions run from 0 to 38,
     * so a mask needs the 64-bit long that getFieldMap returns; for example, bit 38 is 1L << 38,
     * which does not fit in an int.
     */
    public static final int BIT_HAS_WIKI_ABSTRACT_EN = 0;
    public static final int BIT_HAS_WIKI_ABSTRACT_DE = 1;
    public static final int BIT_HAS_WIKI_ABSTRACT_FR = 2;
    public static final int BIT_HAS_WIKI_ABSTRACT_ES = 3;
    public static final int BIT_HAS_WIKI_ABSTRACT_IT = 4;
    public static final int BIT_HAS_WIKI_ARTICLE_EN = 5;
    public static final int BIT_HAS_WIKI_ARTICLE_DE = 6;
    public static final int BIT_HAS_WIKI_ARTICLE_FR = 7;
    public static final int BIT_HAS_WIKI_ARTICLE_ES = 8;
    public static final int BIT_HAS_WIKI_ARTICLE_IT = 9;
    public static final int BIT_HAS_SCORE = 10;
    public static final int BIT_HAS_TWITTER = 11;
    public static final int BIT_HAS_FACEBOOK = 12;
    public static final int BIT_HAS_OPENING_HOURS = 13;
    public static final int BIT_HAS_ADDRESS = 14;
    public static final int BIT_HAS_HOUSENUMBERS = 15;
    public static final int BIT_HAS_CITY = 16;
    public static final int BIT_HAS_STATE = 17;
    public static final int BIT_HAS_ZIP = 18;
    public static final int BIT_HAS_COUNTRY_CODE = 19;
    public static final int BIT_HAS_PHONE = 20;
    public static final int BIT_HAS_URL = 21;
    public static final int BIT_HAS_PRICE_LEVEL = 22;
    public static final int BIT_HAS_BOOKINGCOM = 23;
    public static final int BIT_HAS_GYG = 24;
    public static final int BIT_HAS_FEATURE_TAKES_RESERVATION = 25;
    public static final int BIT_HAS_FEATURE_TAKES_CREDIT_CARDS = 26;
    public static final int BIT_HAS_FEATURE_HAS_OUTDOOR_SEATING = 27;
    public static final int BIT_HAS_FEATURE_HAS_PARKING = 28;
    public static final int BIT_HAS_FEATURE_HAS_STREET_PARKING = 29;
    public static final int BIT_HAS_FEATURE_HAS_VALET_PARKING = 30;
    public static final int BIT_HAS_FEATURE_HAS_WIFI = 31;
    public static final int BIT_HAS_FEATURE_HAS_MUSIC = 32;
    public static final int BIT_HAS_FEATURE_HAS_COATCHECK = 33;
    public static final int BIT_HAS_FEATURE_HAS_RESTROOM = 34;
    public static final int BIT_HAS_FEATURE_IS_WHEELCHAIR_ACCESSIBLE = 35;
    public static final int BIT_HAS_PHRASES = 36;
    public static final int BIT_HAS_WIKI_SCORE = 37;
    public static final int BIT_HAS_FEATURE_HAS_EXTRA_WIFI_INFO = 38;

    private MapObjectType mapObjectType;
    private String name;
    private GeoPoint geoPoint;

    /**
     * -1 means no distance has been set, the same value getDistance returns for a null origin.
     */
    private double distance = -1;
    private MapObjectLoadingState loadingState;
    /**
     * Null means the covering maps have not been looked up yet; getDownloadedMapIds fills it on
     * first use.
     */
    private List<Integer> downloadedMapIds = null;
    /**
     * Null means unresolved; getMapId searches for a value and reports 0 while none is found.
     */
    private Integer mapId = null;

    /**
     * Lazily computed caches, cleared together by resetLazyLoadedFields. A lookup that yields null
     * leaves its cache null, so that lookup repeats on every call.
     */
    private String localizedName = null;
    private String localizedWikiAbstract = null;
    private String localizedWikiUri = null;
    private Category primaryCategory = null;

    /**
     * Distance starts at -1, and the map id and localized caches start empty, so all of them are
     * filled on demand.
     */
    protected MapObject(String name, double lat, double lng, MapObjectType mapObjectType, MapObjectLoadingState loadingState) {
        this.mapObjectType = mapObjectType;
        this.name = name;
        this.geoPoint = new GeoPoint(lat, lng);
        this.loadingState = loadingState;
    }

    /**
     * Fields are read in the order writeToParcel writes them, minus the leading type code that the
     * caller has already consumed. Distance, the covering-map list and the localized caches are
     * not parcelled, so they are recomputed after unparcelling.
     */
    protected MapObject(Parcel p, MapObjectType mapObjectType) {
        this.mapObjectType = mapObjectType;
        this.name = ParcelHelper.readStringFromParcel(p);

        double lat = p.readDouble();
        double lng = p.readDouble();

        this.geoPoint = new GeoPoint(lat, lng);
        this.loadingState = MapObjectLoadingState.fromOrdinal(p.readInt());
        // Restores the map id written by writeToParcel, so getMapId can skip its search if an id
        // was already resolved.
        this.mapId = ParcelHelper.readIntFromParcel(p);
    }

    /**
     * Default loaders report failure or do nothing; subclasses that can fetch more data override
     * them.
     */
    public boolean loadFromLocalDb(ContentResolver cr) { return false; }
    public boolean loadFromAlgolia() { return false; }
    public boolean loadFromAlgolia(boolean offlineOnly) { return false; }
    public void loadFromAlgoliaAsync() {}
    public void loadFromAlgoliaAsync(boolean offlineOnly) {}
    /**
     * Builds a map pin. Saved objects are keyed by their local id and use their primary category's
     * overlay type, while all others are keyed by unique id and shown as a plain POI pin.
     */
    public Overlay toOverlay(int mapId) {
        Overlay result = new Overlay();

        if (isSaved()) {
            result.setId(getLocalId());
            result.setType(getPrimaryCategory().getOverlayType());
        } else {
            result.setId(getUniqueId());
            result.setType(Overlay.Type.POIPIN);
        }

        // Uses the mapId parameter, which hides the field, so the overlay gets the caller's map
        // and not the result of getMapId.
        result.setMapID(mapId);
        // Each call takes a new label from PinsLayer, so two overlays built from the same object
        // get different labels.
        result.setLabel(PinsLayer.getNewLabel());
        result.setName(getName());
        result.setLat(getLat());
        result.setLng(getLng());

        return result;
    }

    /**
     * Capability flags; every one is false here, matching the setters and persist below, which
     * throw.
     */
    public boolean isPersistable() { return false; }
    public boolean isEditable() { return false; }
    public boolean isPublic() { return false; }
    public boolean isPrivate() { return false; }

    /**
     * The base type refuses this; only subclasses that override it accept saves, notes, renames or
     * persisting.
     */
    public void setSaved(boolean saved) {
        throw new RuntimeException("This MapObject cannot be saved. How on earth did you get here?!");
    }

    public void setUserNote(String userNote) {
        throw new RuntimeException("This MapObject cannot have a userNote. How on earth did you get here?!");
    }

    public void setName(String name) {
        throw new RuntimeException("This MapObject cannot be edited. How on earth did you get here?!");
    }

    public Uri persist(ContentResolver cr, boolean setSyncDate) {
        throw new RuntimeException("This MapObject cannot be persisted. How on earth did you get here?!");
    }

    /**
     * Clears only the language- and category-derived caches, so the next getter recomputes them
     * from current data and the current UI language; the map id and covering-map list are left as
     * they are.
     */
    protected void resetLazyLoadedFields() {
        localizedName = null;
        localizedWikiAbstract = null;
        localizedWikiUri = null;
        primaryCategory = null;
    }

    /**
     * Returns an enum to distinguish the source of the MapObject.
     *
     * @return mapobject type
     */
    public MapObjectType getMapObjectType() {
        return mapObjectType;
    }

    public String getName() {
        return name;
    }

    /**
     * Does not clear localizedName, which may have been derived from the old name; call
     * resetLazyLoadedFields afterwards.
     */
    protected void internalSetName(String name) {
        this.name = name;
    }

    public double getLat() {
        return geoPoint.getLatitude();
    }

    /**
     * downloadedMapIds and mapId were derived from the old position and are kept; call
     * resetPossibleMapIds and resetMapId after moving the object.
     */
    protected void internalSetLocation(double lat, double lng) {
        this.geoPoint = new GeoPoint(lat, lng);
    }

    public double getLng() {
        return geoPoint.getLongitude();
    }

    public MapObjectLoadingState getLoadingState() {
        return loadingState;
    }

    protected void internalSetLoadingState(MapObjectLoadingState loadingState) {
        this.loadingState = loadingState;
    }

    /**
     * Picks, among the downloaded maps covering the point, the one whose center is closest. For
     * example, with maps 3 and 7 at 5000 m and 1200 m, map 7 wins unless the POI check says the
     * object is absent there, in which case map 3 is taken.
     */
    public final int getMapId() {
        if (mapId == null) {
            MapProvider mapProvider = MapProvider.getInstance();
            // The presence check runs only for objects with a positive unique id; objects without
            // one accept the nearest map without a check.
            PoiProvider poiProvider = getUniqueId() > 0 ? PoiProvider.getInstance() : null;
            double d = Double.MAX_VALUE;
            Integer id = null;
            List<Integer> idList = getDownloadedMapIds();
            for (Integer mapId : idList) {
                // Null entries in the list are skipped.
                if (mapId == null) continue;
                try {
                    DownloadedMap map = mapProvider.getDownloadedMap(mapId);
                    double dist = getDistance(map.getCenter());
                    // The comparison is strict, so on equal distances the earlier map in the list
                    // is kept.
                    if (dist < d) {
                        if (poiProvider != null) {
                            // The presence lookup runs only when a map would beat the current
                            // best, which saves lookups for farther maps.
                            if (!poiProvider.mapObjectExistsInMap(mapId, getUniqueId()))
                                continue;
                        }
                        d = dist;
                        id = mapId;
                    }
                } catch (NotAvailableException e) {
                }
            }
            // If no map qualified, the field stays null and the whole search runs again on the
            // next call.
            mapId = id;
        }
        // 0 stands for "no map" to callers such as hasLocalizedWikiArticle.
        return mapId != null ? mapId : 0;
    }

    public final void resetMapId() {
        mapId = null;
    }

    /**
     * Computed once from the current coordinate and cached until resetPossibleMapIds.
     */
    public final List<Integer> getDownloadedMapIds() {
        if (downloadedMapIds == null) {
            downloadedMapIds = MapProvider.getInstance().getDownloadedMapIdsAt(geoPoint.getLatitude(), geoPoint.getLongitude());
        }
        return downloadedMapIds;
    }

    /**
     * Clears only the list; a resolved mapId is kept until resetMapId.
     */
    public final void resetPossibleMapIds() { downloadedMapIds = null; }

    /**
     * Sets the map id directly and bypasses the nearest-map search.
     */
    protected final void internalSetDownloadedMapId(int mapId) {
        this.mapId = mapId;
    }   

    /**
     * Fallback chain: the name in the UI language, then the plain name, then the wiki title in the
     * UI language. For example, with UI "de", an empty getNameDe and name "X", the result is "X".
     * For a language other than the five listed, only the plain name is considered, because the
     * wiki title stays null.
     */
    public final String getLocalizedName() {
        if (localizedName == null) {
            String localWikiTitle = null;
            // The language is read only while the cache is empty, so a later UI language change
            // shows up only after resetLazyLoadedFields.
            switch(DeviceHelper.getCurrentUILanguageConstant().getUiLang()) {
                case "en":
                    localizedName = getNameEn();
                    localWikiTitle = getWikiTitleEn();
                    break;
                case "de":
                    localizedName = getNameDe();
                    localWikiTitle = getWikiTitleDe();
                    break;
                case "fr":
                    localizedName = getNameFr();
                    localWikiTitle = getWikiTitleFr();
                    break;
                case "es":
                    localizedName = getNameEs();
                    localWikiTitle = getWikiTitleEs();
                    break;
                case "it":
                    localizedName = getNameIt();
                    localWikiTitle = getWikiTitleIt();
                    break;
            }
            if (StringHelper.isEmpty(localizedName)) {
                localizedName = getName();
            }
            if (StringHelper.isEmpty(localizedName)) {
                localizedName = localWikiTitle;
            }
        }

        return localizedName;
    }

    /**
     * Unlike the name, there is no fallback here: an unlisted language or a missing abstract gives
     * null.
     */
    public final String getLocalizedWikiAbstract() {
        if (localizedWikiAbstract == null) {
            switch(DeviceHelper.getCurrentUILanguageConstant().getUiLang()) {
                case "en":
                    localizedWikiAbstract = getWikiAbstractEn();
                    break;
                case "de":
                    localizedWikiAbstract = getWikiAbstractDe();
                    break;
                case "fr":
                    localizedWikiAbstract = getWikiAbstractFr();
                    break;
                case "es":
                    localizedWikiAbstract = getWikiAbstractEs();
                    break;
                case "it":
                    localizedWikiAbstract = getWikiAbstractIt();
                    break;
            }
        }

        return localizedWikiAbstract;
    }

    /**
     * True only when the localized wiki file exists in the local wiki directory of the map chosen
     * by getMapId; a NotAvailableException from MapProvider yields false.
     */
    public final boolean hasLocalizedWikiArticle() {
        try {
            if (hasLocalizedWiki()) {
                final String file = getLocalizedWikiUri();
                final String path = MapProvider.getInstance().getLocalLocalizedWikiDirectoryPath(getMapId());

                return FileHelper.exists(path + "/" + file);
            }
        } catch (NotAvailableException e) {
        }
        return false;
    }

    /**
     * Not final, so a subclass may redefine what counts as having a wiki.
     */
    public boolean hasLocalizedWiki() { return getLocalizedWikiUri() != null; }

    /**
     * Same language switch as the abstract: a language other than the five listed leaves the URI
     * null, and a null result is looked up again on each call.
     */
    public String getLocalizedWikiUri() {
        if (localizedWikiUri == null) {
            switch(DeviceHelper.getCurrentUILanguageConstant().getUiLang()) {
                case "en":
                    localizedWikiUri = getWikiUriEn();
                    break;
                case "de":
                    localizedWikiUri = getWikiUriDe();
                    break;
                case "fr":
                    localizedWikiUri = getWikiUriFr();
                    break;
                case "es":
                    localizedWikiUri = getWikiUriEs();
                    break;
                case "it":
                    localizedWikiUri = getWikiUriIt();
                    break;
            }
        }

        return localizedWikiUri;
    }

    /**
     * The first entry of getCategories is the primary one. With no categories, the offline
     * user-pin category is used, which toOverlay relies on for saved objects.
     */
    @NonNull
    public final Category getPrimaryCategory() {
        if (primaryCategory == null) {
            List<Category> categories = getCategories();

            if (categories != null && !categories.isEmpty()) {
                primaryCategory = categories.get(0);
            } else {
                primaryCategory = OfflineCategorySingleton.getInstance().getCategory(OfflineCategory.OFFLINE_CATEGORY_USER_PIN);
            }
        }

        return primaryCategory;
    }

    public String getDisplayableAddress() { return null; }

    /**
     * Returns the last stored distance, or -1 if none was set.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Distance in meters from the given point, or -1 when the origin is null.
     */
    public double getDistance(GeoPoint from) {
        return from == null ? -1 : geoPoint.distanceToMeters(from);
    }

    /**
     * Converts the Location to a GeoPoint, so the result is in meters with the same -1 for null.
     */
    public double getDistance(Location from) {
        return from == null ? -1 : getDistance(new GeoPoint(from));
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Stores -1 when the origin is null.
     */
    public void setDistance(GeoPoint from) {
        this.distance = getDistance(from);
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public String getUserNote() { return null; }

    public Long getLocalId() { return null; }

    public Long getHubId() { return null; }

    public Integer getModelVersion() { return null; }

    public boolean isSaved() { return false; }

    public boolean isDeleted() { return false; }

    public Date getCreateDate() { return null; }

    public Date getModifyDate() { return null; }

    public Date getSyncDate() { return null; }

    public Long getPrivateAuthorId() { return null; }

    /**
     * Defaults for objects without a field map: no bits set and every hasField check false.
     */
    public long getFieldMap() { return 0; }

    public boolean hasField(int pos) { return false; }

    /**
     * 0 means no unique id; getMapId treats only positive values as ids it can check against the
     * POI data.
     */
    public long getUniqueId() { return 0; }

    public List<Category> getCategories() { return null; }

    /**
     * Per-language names used by getLocalizedName; null by default, so the plain name is used
     * instead.
     */
    public String getNameEn() { return null; }

    public String getNameDe() { return null; }

    public String getNameFr() { return null; }

    public String getNameEs() { return null; }

    public String getNameIt() { return null; }

    public String getCuisine() { return null; }

    public String getDenomination() { return null; }

    public String getOperator() { return null; }

    public String getPhone() { return null; }

    public String getWebsite() { return null; }

    public String getOpeningHours() { return null; }

    public String getStreet() { return null; }

    public String getZip() { return null; }

    public String getHouseNumber() { return null; }

    public List<Pair<String, GeoPoint>> getHouseNumbers() { return null; }

    public int getBoundaryId() { return 0; }

    public BoundaryHierarchy getBoundaryHierarchy() { return null; }

    public float getScore() { return 0; }

    public String getGeneralScoreLabel(Context appContext) { return null; }

    /**
     * Per-language wiki titles, used only as the last fallback in getLocalizedName.
     */
    public String getWikiTitleEn() { return null; }

    public String getWikiTitleDe() { return null; }

    public String getWikiTitleFr() { return null; }

    public String getWikiTitleEs() { return null; }

    public String getWikiTitleIt() { return null; }

    /**
     * Per-language abstracts read by getLocalizedWikiAbstract.
     */
    public String getWikiAbstractEn() { return null; }

    public String getWikiAbstractDe() { return null; }

    public String getWikiAbstractFr() { return null; }

    public String getWikiAbstractEs() { return null; }

    public String getWikiAbstractIt() { return null; }

    /**
     * Per-language wiki file names; hasLocalizedWikiArticle joins the chosen one to the map's wiki
     * directory.
     */
    public String getWikiUriEn() { return null; }

    public String getWikiUriDe() { return null; }

    public String getWikiUriFr() { return null; }

    public String getWikiUriEs() { return null; }

    public String getWikiUriIt() { return null; }

    public Float getWikiScore() { return null; }

    /**
     * Location description getters; none has behaviour at this level.
     */
    public String getLocationDescription() { return null; }

    public String getLocationDescriptionEn() { return null; }

    public String getLocationDescriptionDe() { return null; }

    public String getLocationDescriptionFr() { return null; }

    public String getLocationDescriptionEs() { return null; }

    public String getLocationDescriptionIt() { return null; }

    public String getLocalizedLocationDescription() { return null; }

    public String getLocationDescriptionGlobal() { return null; }

    public String getLocationDescriptionGlobalEn() { return null; }

    public String getLocationDescriptionGlobalDe() { return null; }

    public String getLocationDescriptionGlobalFr() { return null; }

    public String getLocationDescriptionGlobalEs() { return null; }

    public String getLocationDescriptionGlobalIt() { return null; }

    public String getLocalizedLocationDescriptionGlobal() { return null; }

    /**
     * Booking data getters: no booking and null values unless a subclass overrides them.
     */
    public boolean hasBooking() { return false; }

    public Long getBookingId() { return null; }

    public Float getBookingPriceMin() { return null; }

    public Float getBookingPriceMax() { return null; }

    public String getBookingPriceLabel(Context appContext) { return null; }

    public Float getBookingRating() { return null; }

    public String getBookingUrl() { return null; }

    public String getBookingImage() { return null; }

    public String getBookingCurrency() { return null; }

    public Integer getBookingReviewsNumber() { return null; }

    public String getBookingReviewsNumberLabel(Context appContext) { return null; }

    public Float getBookingReviewsScore() { return null; }

    /**
     * Map bit checks are false by default, like hasField.
     */
    public boolean checkFieldMap(int pos) { return false; }

    public boolean checkDataSourceMap(int pos) { return false; }

    public String getBookingReviewsScoreLabel(Context appContext) { return null; }

    public List<Recommendation> getRecommendations() { return null; }

    public OpeningHours getComplexOpeningHours() { return null; }

    public String getAddress() { return null; }

    public String getCity() { return null; }

    public String getState() { return null; }

    public String getCountryCode() { return null; }

    public Integer getPriceLevel() { return null; }

    public String getTwitter() { return null; }

    public String getFacebook() { return null; }

    public List<String> getOnlineCategoryIds() { return null; }

    public List<String> getGygIds() { return null; }

    /**
     * Feature flags are tri-state: null means unknown, as opposed to true or false.
     */
    public Boolean getTakesReservations() { return null; }

    public Boolean getTakesCreditCards() { return null; }

    public Boolean getHasOutdoorSeating() { return null; }

    public Boolean getHasParking() { return null; }

    public Boolean getHasStreetParking() { return null; }

    public Boolean getHasValetParking() { return null; }

    public Boolean getHasWifi() { return null; }

    public Boolean getHasMusic() { return null; }

    public Boolean getHasCoatcheck() { return null; }

    public Boolean getHasRestroom() { return null; }

    public Boolean getIsWheelchairAccessible() { return null; }

    public Integer getExtraWifiInfo() { return null; }

    public List<String> getPhrases() { return null; }

    /**
     * No special contents such as file descriptors are written, so the mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, with the type code first for the
        // reader to consume.
        dest.writeInt(mapObjectType.getType());
        ParcelHelper.writeStringToParcel(dest, name);
        dest.writeDouble(geoPoint.getLatitude());
        dest.writeDouble(geoPoint.getLongitude());
        dest.writeInt(loadingState.getType());
        // mapId may be null here; ParcelHelper writes the Integer as given.
        ParcelHelper.writeIntToParcel(dest, mapId);
    }

    /**
     * Maps a SQL NULL column to null, 1 to true and any other integer to false; the column index
     * is looked up on each access.
     */
    protected static Boolean getBooleanWithNullCheck(Cursor c, String columnName) {
        return(c.isNull(c.getColumnIndex(columnName)) ? null : (c.getInt(c.getColumnIndex(columnName)) == 1));
    }

    /**
     * Returns null for a SQL NULL column instead of the 0 that getInt would give.
     */
    protected static Integer getIntWithNullCheck(Cursor c, String columnName) {
        return(c.isNull(c.getColumnIndex(columnName)) ? null : c.getInt(c.getColumnIndex(columnName)));
    }

    /**
     * Object kinds with fixed integer codes used in parcels; fromOrdinal looks up that code, not
     * the Java ordinal. Deprecated kinds stay so their old codes still decode.
     */
    public enum MapObjectType {
        PUBLIC(0),
        @Deprecated ADDON(1),
        @Deprecated USERPUBLIC(2),
        PRIVATE(3),
        ADDR(4),
        @Deprecated PRIVATERATING(5);

        /**
         * Filled from values() in the static block below, which runs after all constants exist.
         */
        private static HashMap<Integer, MapObjectType> ordinals = new HashMap<>();

        private final int type;

        static {
            for (MapObjectType t : MapObjectType.values()) {
                ordinals.put(t.type, t);
            }
        }

        /**
         * Returns null for a code that no constant uses.
         */
        public static MapObjectType fromOrdinal(int n) {
            return ordinals.get(n);
        }

        MapObjectType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * How much of an object's data has been loaded, with fixed codes used by the Parcel
     * constructor.
     */
    public enum MapObjectLoadingState {
        MINI(0),
        FULL(1);

        private static HashMap<Integer, MapObjectLoadingState> ordinals = new HashMap<>();

        private final int type;

        static {
            for (MapObjectLoadingState t : MapObjectLoadingState.values()) {
                ordinals.put(t.type, t);
            }
        }

        /**
         * Returns null for an unknown code, which the Parcel constructor stores as the loading
         * state without checking it.
         */
        public static MapObjectLoadingState fromOrdinal(int n) {
            return ordinals.get(n);
        }

        MapObjectLoadingState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
