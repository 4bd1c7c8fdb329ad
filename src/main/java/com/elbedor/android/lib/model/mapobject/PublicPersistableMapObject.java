/*
 * Holds a public place's data as a ContentValues map keyed by mapObject column names. Each source
 * has its own constructor: a database cursor, an offline index entry, an online search hit's JSON,
 * a hub entity, or a Parcel. Every getter reads back from that map, so a column the source did not
 * supply yields null or a fixed default. The index, JSON and hub constructors end by calling
 * loadFromLocalDb, which needs uniqueId already stored. getContentValues layers the map over the
 * superclass's columns for writing, and categories and parsed opening hours are cached on first
 * use.
 */
package com.elbedor.android.lib.model.mapobject;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.db.OfflineCategorySingleton;
import com.elbedor.android.lib.db.OnlineCategorySingleton;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.mapobject.onlinealgolia.OnlineAlgoliaMapObject;
import com.elbedor.android.lib.model.online.OpeningHours;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A public place (from a map's index, the online search or the hub) that can be saved locally. Its
 * own data are the public columns of table mapObject, kept as column values.
 */
public class PublicPersistableMapObject extends PersistableMapObject {

    /**
     * Unparcelling goes through MapObjectFactory rather than straight to the Parcel constructor.
     * Place's CREATOR uses the same factory and casts the result back to this class.
     */
    public static final Parcelable.Creator<MapObject> CREATOR = new MapObjectFactory();

    /**
     * This instance reads and writes only fields marked with Gson's Expose annotation. That
     * governs the OpeningHours parse; a plain list of strings is unaffected.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Column suffixes, in the order every per-language array below uses: "name" plus "De" gives
     * nameDe. The JSON constructor upper-cases the same suffix to read name_DE.
     */
    private static final String[] LANGS = {"En", "De", "Fr", "Es", "It"};
    /**
     * The cursor constructor copies only these columns. A table column that is not listed here is
     * never loaded into values.
     */
    private static final String[] COLUMNS = {"uniqueId", "categoryId", "onlineCategoyIds", "dataSourceMap",
            "nameEn", "nameDe", "nameFr", "nameEs", "nameIt", "phone", "website", "openingHours", "street", "score", "wikiScore",
            "locationDescription", "locationDescriptionEn", "locationDescriptionDe", "locationDescriptionFr", "locationDescriptionEs", "locationDescriptionIt",
            "locationDescriptionGlobal", "locationDescriptionGlobalEn", "locationDescriptionGlobalDe", "locationDescriptionGlobalFr",
            "locationDescriptionGlobalEs", "locationDescriptionGlobalIt", "bookingId", "bookingPriceMin", "bookingPriceMax", "bookingUrl",
            "bookingCurrency", "bookingRating", "bookingReviewsNumber", "bookingReviewsScore", "address", "city", "state", "countryCode",
            "priceLevel", "twitter", "facebook", "gygId", "reservations", "creditCards", "outdoorSeats", "parking", "streetParking",
            "valetParking", "wifi", "music", "coatcheck", "restroom", "wheelchairAccessible", "wifiInfo"};

    /**
     * Keys are column names. A missing key and a key stored with a null value read the same
     * through the getters and getFieldMap, so both mean the place lacks that field.
     */
    private ContentValues values = new ContentValues();
    /**
     * Built once by getCategories. Nothing in this class clears it.
     */
    private List<Category> categories = null;
    /**
     * Filled by the first getComplexOpeningHours call that finds an openingHours string.
     */
    private OpeningHours complexOpeningHours = null;

    /**
     * mapId may be null, and then no downloaded map id is set here. The cursor must already be
     * positioned on a row.
     */
    PublicPersistableMapObject(Cursor c, Integer mapId) {
        super(c, MapObjectLoadingState.FULL);
        for (String col : COLUMNS) {
            int i = c.getColumnIndex(col);
            // A column missing from the cursor (index -1) or holding SQL NULL is skipped and
            // leaves no key, so its getter returns null.
            if (i < 0 || c.isNull(i)) continue;
            // The stored Java type follows the SQLite type: integers become Long, reals become
            // Double, and anything else is read as a string. A wifi value of 1 is therefore held
            // as Long 1, which getAsBoolean later reads as true.
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: values.put(col, c.getLong(i)); break;
                case Cursor.FIELD_TYPE_FLOAT: values.put(col, c.getDouble(i)); break;
                default: values.put(col, c.getString(i));
            }
        }
        if (mapId != null) {
            internalSetDownloadedMapId(mapId);
        }
    }

    /**
     * Takes the subset of fields an index entry carries, with the hotel fields filling the booking
     * columns. Columns it does not set, such as address or the amenity flags, stay absent.
     */
    PublicPersistableMapObject(MapObjectIndexable m, ContentResolver cr, int mapId) {
        super(null, m.name, m.lat, m.lng, MapObjectType.PUBLIC, MapObjectLoadingState.FULL);
        values.put("uniqueId", m.uniqueId);
        values.put("categoryId", m.categoryId);
        // Must follow the order of LANGS, because index i pairs a name with its suffix.
        String[] names = {m.nameEn, m.nameDe, m.nameFr, m.nameEs, m.nameIt};
        for (int i = 0; i < LANGS.length; i++) values.put("name" + LANGS[i], names[i]);
        values.put("score", m.score);
        values.put("wikiScore", m.wikiScore);
        values.put("street", m.street);
        values.put("phone", m.phone);
        values.put("website", m.website);
        values.put("openingHours", m.openingHours);
        values.put("bookingId", m.hotelId);
        values.put("bookingPriceMin", m.hotelPriceMin);
        values.put("bookingPriceMax", m.hotelPriceMax);
        values.put("bookingRating", m.hotelRating);
        values.put("bookingReviewsScore", m.bookingReviewScore);
        values.put("bookingReviewsNumber", m.bookingReviewNumber);
        values.put("bookingUrl", m.bookingURL);
        values.put("bookingCurrency", m.hotelCurrency);
        // All values, including uniqueId, are filled before loadFromLocalDb runs. It queries by
        // getUniqueId, so calling it earlier would search for id 0.
        internalSetDownloadedMapId(mapId);
        loadFromLocalDb(cr);
    }

    /**
     * Parses the hit's JSON text. Malformed text, or a missing name, latitude, longitude or
     * uniqueId, throws JSONException out of the constructor.
     */
    PublicPersistableMapObject(OnlineAlgoliaMapObject o, ContentResolver cr) throws JSONException {
        this(new JSONObject(o.getJson()), cr);
    }

    private PublicPersistableMapObject(JSONObject j, ContentResolver cr) throws JSONException {
        super(null, j.getString("name"), j.getDouble("latitude"), j.getDouble("longitude"), MapObjectType.PUBLIC, MapObjectLoadingState.FULL);
        values.put("uniqueId", j.getLong("uniqueId"));
        // Guarded with has, so a hit without a category leaves the key absent instead of throwing.
        if (j.has("categoryId")) values.put("categoryId", j.getInt("categoryId"));
        JSONArray ids = j.optJSONArray("categoryIds");
        // The id array is stored as its JSON text, the form getOnlineCategoryIds parses back; e.g.
        // the array ["a","b"] is kept as exactly that text.
        if (ids != null) values.put("onlineCategoyIds", ids.toString());
        for (String lang : LANGS) {
            values.put("name" + lang, j.optString("name_" + lang.toUpperCase(Locale.ROOT), null));
            values.put("locationDescription" + lang, j.optString("locationDescription_" + lang.toUpperCase(Locale.ROOT), null));
        }
        values.put("locationDescription", j.optString("locationDescription", null));
        for (String col : new String[]{"street", "phone", "website", "openingHours"}) values.put(col, j.optString(col, null));
        // The JSON key elbedorScore fills the score column, while the JSON key score fills
        // wikiScore. Each is read only when present.
        if (j.has("elbedorScore")) values.put("score", j.getDouble("elbedorScore"));
        if (j.has("score")) values.put("wikiScore", j.getDouble("score"));
        loadFromLocalDb(cr);
    }

    /**
     * Public, unlike the other constructors, so code outside this package can build a place from a
     * hub entity.
     */
    public PublicPersistableMapObject(HubMapObject h, ContentResolver cr) {
        super(h, MapObjectType.PUBLIC, MapObjectLoadingState.FULL);
        values.put("uniqueId", h.getUniqueId());
        values.put("categoryId", h.getOfflineCategoryId());
        // The online ids are stored as a Gson JSON array, so getOnlineCategoryIds can read them
        // back with the same instance. Without ids the key stays absent, and that method returns
        // an empty list.
        if (h.getOnlineCategoryIds() != null) values.put("onlineCategoyIds", GSON.toJson(h.getOnlineCategoryIds()));
        String[] names = {h.getNameEn(), h.getNameDe(), h.getNameFr(), h.getNameEs(), h.getNameIt()};
        String[] descs = {h.getLocationDescriptionEn(), h.getLocationDescriptionDe(), h.getLocationDescriptionFr(), h.getLocationDescriptionEs(), h.getLocationDescriptionIt()};
        String[] globals = {h.getLocationDescriptionGlobalEn(), h.getLocationDescriptionGlobalDe(), h.getLocationDescriptionGlobalFr(),
                h.getLocationDescriptionGlobalEs(), h.getLocationDescriptionGlobalIt()};
        for (int i = 0; i < LANGS.length; i++) {
            values.put("name" + LANGS[i], names[i]);
            values.put("locationDescription" + LANGS[i], descs[i]);
            values.put("locationDescriptionGlobal" + LANGS[i], globals[i]);
        }
        values.put("locationDescription", h.getLocationDescription());
        values.put("locationDescriptionGlobal", h.getLocationDescriptionGlobal());
        values.put("score", h.getScore());
        values.put("wikiScore", h.getWikiScore());
        values.put("phone", h.getPhone());
        values.put("website", h.getWebsite());
        values.put("street", h.getStreet());
        values.put("openingHours", h.getOpeningHours());
        values.put("bookingId", h.getBookingId());
        values.put("bookingPriceMin", h.getBookingPriceMin());
        values.put("bookingPriceMax", h.getBookingPriceMax());
        values.put("bookingRating", h.getBookingRating());
        values.put("bookingUrl", h.getBookingUrl());
        values.put("bookingCurrency", h.getBookingCurrency());
        values.put("bookingReviewsNumber", h.getBookingReviewsNumber());
        values.put("bookingReviewsScore", h.getBookingReviewsScore());
        loadFromLocalDb(cr);
    }

    PublicPersistableMapObject(Parcel p) {
        super(p, MapObjectType.PUBLIC);
        // values is read after the superclass has consumed its part, mirroring writeToParcel,
        // which writes the superclass data first. Changing either order would misread the parcel.
        values = p.readParcelable(ContentValues.class.getClassLoader());
    }

    /**
     * Reads the saved state, note and local id of the stored row with the same unique id, if any.
     */
    @Override
    public boolean loadFromLocalDb(ContentResolver cr) {
        // Matches on uniqueId and the public type, so a place with no uniqueId key queries for id
        // 0. try-with-resources closes the cursor on every path.
        try (Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, null, "uniqueId=? AND mabObjType=?",
                new String[]{String.valueOf(getUniqueId()), String.valueOf(MapObjectType.PUBLIC.getType())}, null)) {
            // A null cursor or no matching row returns false and leaves this object unchanged.
            // Otherwise only the first row is applied, through the Cursor overload.
            if (c == null || !c.moveToFirst()) return false;
            loadFromLocalDb(c);
            return true;
        }
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        // putAll runs after the superclass values, so on a column both supply, this map's value is
        // the one written.
        cv.putAll(values);
        return cv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(values, flags);
    }

    @Override
    public boolean isPublic() {
        return true;
    }

    @Override
    public long getUniqueId() {
        Long id = values.getAsLong("uniqueId");
        // A missing uniqueId becomes 0, which Place.getUniqueId turns into null.
        return id != null ? id : 0;
    }

    /** Online categories first, then the offline one; unknown ids are skipped. */
    @Override
    public List<Category> getCategories() {
        // The returned list is the cache itself, so a caller that changes it changes what later
        // calls return.
        if (categories == null) {
            categories = new ArrayList<>();
            for (String id : getOnlineCategoryIds()) {
                Category cat = OnlineCategorySingleton.getInstance().getCategory(id);
                if (cat != null) categories.add(cat);
            }
            Integer offline = values.getAsInteger("categoryId");
            if (offline != null) {
                Category cat = OfflineCategorySingleton.getInstance().getCategory(offline);
                if (cat != null) categories.add(cat);
            }
        }
        return categories;
    }

    @Override
    public List<String> getOnlineCategoryIds() {
        String json = values.getAsString("onlineCategoyIds");
        // Parsed anew on every call. The TypeToken carries the element type that erasure would
        // otherwise lose, and no stored ids gives a fresh empty list.
        return json == null ? new ArrayList<String>() : GSON.<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    private String getAsString(String col) { return values.getAsString(col); }
    private Float getAsFloat(String col) { return values.getAsFloat(col); }
    /**
     * Only the integer 1 means true: 0 or any other number gives false, and a missing column gives
     * null.
     */
    private Boolean getAsBoolean(String col) { Integer v = values.getAsInteger(col); return v == null ? null : v == 1; }

    /** The column for the UI language, else the plain one. */
    private String localized(String base) {
        String lang = DeviceHelper.getCurrentUILanguageConstant().getUiLang();
        // Builds the column suffix by capitalizing the UI language code, e.g. "de" gives
        // locationDescriptionDe. When that column is absent, the plain column is returned.
        String v = getAsString(base + Character.toUpperCase(lang.charAt(0)) + lang.substring(1));
        return v != null ? v : getAsString(base);
    }

    @Override public String getNameEn() { return getAsString("nameEn"); }
    @Override public String getNameDe() { return getAsString("nameDe"); }
    @Override public String getNameFr() { return getAsString("nameFr"); }
    @Override public String getNameEs() { return getAsString("nameEs"); }
    @Override public String getNameIt() { return getAsString("nameIt"); }
    /**
     * A missing score reads as 0, whereas a missing wikiScore stays null.
     */
    @Override public float getScore() { Float v = getAsFloat("score"); return v != null ? v : 0; }
    @Override public Float getWikiScore() { return getAsFloat("wikiScore"); }
    @Override public String getPhone() { return getAsString("phone"); }
    @Override public String getWebsite() { return getAsString("website"); }
    @Override public String getOpeningHours() { return getAsString("openingHours"); }
    @Override public String getStreet() { return getAsString("street"); }
    @Override public String getAddress() { return getAsString("address"); }
    @Override public String getCountryCode() { return getAsString("countryCode"); }
    @Override public Integer getPriceLevel() { return values.getAsInteger("priceLevel"); }
    @Override public String getTwitter() { return getAsString("twitter"); }
    @Override public String getFacebook() { return getAsString("facebook"); }
    /**
     * Prefers the full address and falls back to the street, which may also be null.
     */
    @Override public String getDisplayableAddress() { return getAddress() != null ? getAddress() : getStreet(); }

    @Override public String getLocationDescription() { return getAsString("locationDescription"); }
    @Override public String getLocationDescriptionEn() { return getAsString("locationDescriptionEn"); }
    @Override public String getLocationDescriptionDe() { return getAsString("locationDescriptionDe"); }
    @Override public String getLocationDescriptionFr() { return getAsString("locationDescriptionFr"); }
    @Override public String getLocationDescriptionEs() { return getAsString("locationDescriptionEs"); }
    @Override public String getLocationDescriptionIt() { return getAsString("locationDescriptionIt"); }
    @Override public String getLocalizedLocationDescription() { return localized("locationDescription"); }
    @Override public String getLocationDescriptionGlobal() { return getAsString("locationDescriptionGlobal"); }
    @Override public String getLocationDescriptionGlobalEn() { return getAsString("locationDescriptionGlobalEn"); }
    @Override public String getLocationDescriptionGlobalDe() { return getAsString("locationDescriptionGlobalDe"); }
    @Override public String getLocationDescriptionGlobalFr() { return getAsString("locationDescriptionGlobalFr"); }
    @Override public String getLocationDescriptionGlobalEs() { return getAsString("locationDescriptionGlobalEs"); }
    @Override public String getLocationDescriptionGlobalIt() { return getAsString("locationDescriptionGlobalIt"); }

    /**
     * Depends only on the bookingId key, not on a price or URL being present.
     */
    @Override public boolean hasBooking() { return getBookingId() != null; }
    @Override public Long getBookingId() { return values.getAsLong("bookingId"); }
    @Override public Float getBookingPriceMin() { return getAsFloat("bookingPriceMin"); }
    @Override public Float getBookingPriceMax() { return getAsFloat("bookingPriceMax"); }
    @Override public Float getBookingRating() { return getAsFloat("bookingRating"); }
    @Override public String getBookingUrl() { return getAsString("bookingUrl"); }
    @Override public String getBookingCurrency() { return getAsString("bookingCurrency"); }
    @Override public Integer getBookingReviewsNumber() { return values.getAsInteger("bookingReviewsNumber"); }
    @Override public Float getBookingReviewsScore() { return getAsFloat("bookingReviewsScore"); }

    @Override
    public String getBookingPriceLabel(Context appContext) {
        Float min = getBookingPriceMin(), max = getBookingPriceMax();
        // Both bounds are needed; with either one missing there is no label.
        if (min == null || max == null) return null;
        // %.0f rounds to whole units in the default locale, e.g. 45.6 and 120 with currency EUR
        // give "46 - 120 EUR". A null currency leaves a trailing space.
        return String.format(Locale.getDefault(), "%.0f - %.0f %s", min, max, getBookingCurrency() != null ? getBookingCurrency() : "");
    }

    /** The opening hours column parsed as JSON; null when there is none. */
    @Override
    public OpeningHours getComplexOpeningHours() {
        // Parsed at most once while openingHours is set. With no openingHours the check repeats on
        // each call and returns null.
        if (complexOpeningHours == null && getOpeningHours() != null) {
            complexOpeningHours = GSON.fromJson(getOpeningHours(), OpeningHours.class);
        }
        return complexOpeningHours;
    }

    @Override public Boolean getTakesReservations() { return getAsBoolean("reservations"); }
    @Override public Boolean getTakesCreditCards() { return getAsBoolean("creditCards"); }
    @Override public Boolean getHasOutdoorSeating() { return getAsBoolean("outdoorSeats"); }
    @Override public Boolean getHasParking() { return getAsBoolean("parking"); }
    @Override public Boolean getHasStreetParking() { return getAsBoolean("streetParking"); }
    @Override public Boolean getHasValetParking() { return getAsBoolean("valetParking"); }
    @Override public Boolean getHasWifi() { return getAsBoolean("wifi"); }
    @Override public Boolean getHasMusic() { return getAsBoolean("music"); }
    @Override public Boolean getHasCoatcheck() { return getAsBoolean("coatcheck"); }
    @Override public Boolean getHasRestroom() { return getAsBoolean("restroom"); }
    @Override public Boolean getIsWheelchairAccessible() { return getAsBoolean("wheelchairAccessible"); }
    @Override public Integer getExtraWifiInfo() { return values.getAsInteger("wifiInfo"); }

    /**
     * Parallel to FIELD_BITS: entry i of each array pairs a column with the bit it sets.
     */
    private static final String[] FIELD_COLUMNS = {"twitter", "facebook", "openingHours", "address", "street", "city", "state",
            "countryCode", "phone", "website", "priceLevel", "bookingId", "gygId", "reservations", "creditCards", "outdoorSeats",
            "parking", "streetParking", "valetParking", "wifi", "music", "coatcheck", "restroom", "wheelchairAccessible"};
    /**
     * The BIT_HAS_* positions come from outside this class. address and street share
     * BIT_HAS_ADDRESS, so either column sets it.
     */
    private static final int[] FIELD_BITS = {BIT_HAS_TWITTER, BIT_HAS_FACEBOOK, BIT_HAS_OPENING_HOURS, BIT_HAS_ADDRESS, BIT_HAS_ADDRESS,
            BIT_HAS_CITY, BIT_HAS_STATE, BIT_HAS_COUNTRY_CODE, BIT_HAS_PHONE, BIT_HAS_URL, BIT_HAS_PRICE_LEVEL, BIT_HAS_BOOKINGCOM,
            BIT_HAS_GYG, BIT_HAS_FEATURE_TAKES_RESERVATION, BIT_HAS_FEATURE_TAKES_CREDIT_CARDS, BIT_HAS_FEATURE_HAS_OUTDOOR_SEATING,
            BIT_HAS_FEATURE_HAS_PARKING, BIT_HAS_FEATURE_HAS_STREET_PARKING, BIT_HAS_FEATURE_HAS_VALET_PARKING, BIT_HAS_FEATURE_HAS_WIFI,
            BIT_HAS_FEATURE_HAS_MUSIC, BIT_HAS_FEATURE_HAS_COATCHECK, BIT_HAS_FEATURE_HAS_RESTROOM, BIT_HAS_FEATURE_IS_WHEELCHAIR_ACCESSIBLE};

    /** The fields the place has, as bits at the BIT_HAS_* positions. */
    @Override
    public long getFieldMap() {
        long map = 0;
        for (int i = 0; i < FIELD_COLUMNS.length; i++) {
            // Tests presence, not value: an amenity column holding 0 still sets its bit. For
            // example, wifi 0 sets the wifi bit while getHasWifi returns false. The shift uses 1L
            // so bit positions up to 63 fit.
            if (values.get(FIELD_COLUMNS[i]) != null) map |= 1L << FIELD_BITS[i];
        }
        return map;
    }

    /** Bit pos of the dataSourceMap column. */
    @Override
    public boolean checkDataSourceMap(int pos) {
        Long map = values.getAsLong("dataSourceMap");
        // Example: dataSourceMap 5 (binary 101) gives true for pos 0 and 2 and false for pos 1.
        // With no dataSourceMap column, every pos is false.
        return map != null && (map & (1L << pos)) != 0;
    }
}
