/*
 * Describes eight SQLite tables and the content URIs that reach them, all under one authority
 * formed from the application id plus ".hub". Each nested table class bundles its table name, URI
 * path, matcher tokens, content URI and MIME types, CREATE and DROP statements, read projection,
 * column names and a builder for a single row's URI. GlobalCols supplies the bookkeeping column
 * names those tables share. URI_MATCHER turns an incoming URI back into one of the per-table
 * tokens, so the paths used to build URIs and the paths registered for matching must stay in step.
 */
package com.elbedor.android.lib.db;

import android.content.UriMatcher;
import android.net.Uri;

import com.elbedor.android.lib.CityMaps2GoApplication;

/**
 * Has only static members and static nested classes, so it serves as a namespace for the schema
 * constants and URI helpers rather than as an object with state.
 */
public class HubDescriptor {

    /**
     * Appends ".hub" to the id that CityMaps2GoApplication.get() reports; for an application id of
     * com.example.app the result is com.example.app.hub. The value is recomputed on every call
     * rather than cached. Every URI, MIME type and matcher entry below derives from it, so
     * changing the suffix changes all of them together.
     */
    public static String getAuthority() {
        return CityMaps2GoApplication.get().getApplicationId() + ".hub";
    }

    public static Uri getBaseUri() {
        return Uri.parse("content://" + getAuthority());
    }

    /** Maps content URIs to the PATH_TOKEN / PATH_FOR_ID_TOKEN values of the tables below. */

    public static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Runs once, while HubDescriptor's static fields are initialized, so the application must
     * already answer getApplicationId at that point. Each table gets two patterns: the bare PATH
     * for the whole table, and PATH_FOR_ID, whose "#" segment matches a numeric id. A URI that
     * fits none of them makes match return NO_MATCH. The PATH and token fields read here are
     * compile-time constants, so building the matcher does not initialize the nested table classes
     * or compute their CONTENT_URI fields.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH, which is -1, is the code given to the matcher's root node, so only the
        // registered table paths below produce a real token.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Read once and reused for all sixteen addURI calls, so every pattern shares the same
        // authority and only one application id lookup happens here.
        final String authority = getAuthority();

        // userusage event
        matcher.addURI(authority, UserUsageEvent.PATH, UserUsageEvent.PATH_TOKEN);
        matcher.addURI(authority, UserUsageEvent.PATH_FOR_ID, UserUsageEvent.PATH_FOR_ID_TOKEN);

        // userusage events attributes
        matcher.addURI(authority, UserUsageEventAttribute.PATH, UserUsageEventAttribute.PATH_TOKEN);
        // Tokens 200 and 210 follow the same list-and-row pattern, on the plural path
        // userusageEventAttributes.
        matcher.addURI(authority, UserUsageEventAttribute.PATH_FOR_ID, UserUsageEventAttribute.PATH_FOR_ID_TOKEN);

        // map objects
        matcher.addURI(authority, MapObject.PATH, MapObject.PATH_TOKEN);
        // Every token across the tables is distinct: 100, 110, 200, 210, 400, 410, 600, 601, 700,
        // 701, 800, 801, 900, 901, 1000, 1001. Whoever switches on the match result relies on this
        // to tell the tables apart and to tell a list from a single row. A new table needs two
        // values not yet in that set.
        matcher.addURI(authority, MapObject.PATH_FOR_ID, MapObject.PATH_FOR_ID_TOKEN);

        // users
        matcher.addURI(authority, User.PATH, User.PATH_TOKEN);
        // Registers users and users/#, the plural formed by User.PATH appending "s" to NAME.
        matcher.addURI(authority, User.PATH_FOR_ID, User.PATH_FOR_ID_TOKEN);

        // features
        matcher.addURI(authority, Feature.PATH, Feature.PATH_TOKEN);
        // Registers features and features/#, again the plural form of NAME.
        matcher.addURI(authority, Feature.PATH_FOR_ID, Feature.PATH_FOR_ID_TOKEN);

        // tags
        matcher.addURI(authority, Tag.PATH, Tag.PATH_TOKEN);
        // Tag's PATH is its NAME with no added "s", so these patterns are tag and tag/#, unlike
        // the plural paths registered above.
        matcher.addURI(authority, Tag.PATH_FOR_ID, Tag.PATH_FOR_ID_TOKEN);

        // message
        matcher.addURI(authority, Message.PATH, Message.PATH_TOKEN);
        // Message likewise registers the singular message and message/#.
        matcher.addURI(authority, Message.PATH_FOR_ID, Message.PATH_FOR_ID_TOKEN);

        // timestamp
        matcher.addURI(authority, Timestamp.PATH, Timestamp.PATH_TOKEN);
        // Timestamp also uses singular paths: timestamp and timestamp/#.
        matcher.addURI(authority, Timestamp.PATH_FOR_ID, Timestamp.PATH_FOR_ID_TOKEN);

        // Returned fully populated and stored in URI_MATCHER; addURI is not called anywhere else
        // in this class.
        return matcher;
    }

    /**
     * Describes recorded usage events. Each row carries a uuid, event name, event time, package
     * name and version code, plus the three shared date columns. This table and the attribute
     * table after it have no deleted column.
     */
    public static class UserUsageEvent {

        /**
         * Serves both as the SQL table name and as the last part of both MIME types; PATH appends
         * "s", giving userusageEvents.
         */
        public static final String NAME = "userusageEvent";
        public static final String PATH = NAME + "s";
        /**
         * Evaluates to userusageEvents/#. In this class it only feeds addURI as a pattern and is
         * never used to build a concrete URI.
         */
        public static final String PATH_FOR_ID = PATH + "/#";

        /**
         * URI_MATCHER returns this value for the list path; PATH_FOR_ID_TOKEN, 110, is returned
         * for the single-row path.
         */
        public static final int PATH_TOKEN = 100;
        public static final int PATH_FOR_ID_TOKEN = 110;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        /**
         * These follow Android's convention: the vnd.android.cursor.dir prefix marks a type for
         * many rows, and the vnd.android.cursor.item prefix on the next line marks a type for one
         * row. With authority com.example.app.hub this value is
         * vnd.android.cursor.dir/vnd.com.example.app.hub.userusageEvent.
         */
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * Because of IF NOT EXISTS, running this against a database that already holds the table
         * does nothing, so a changed column list reaches existing databases only after SQL_DROP or
         * a separate ALTER. _id, declared INTEGER PRIMARY KEY, is SQLite's rowid alias and is
         * assigned automatically when an insert leaves it out. Every other column is NOT NULL
         * without a default, so an insert must supply all eight.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +

                /* unique id */
                Cols.UUID + " TEXT NOT NULL," +

                /* event name */
                Cols.EVENT_NAME + " TEXT NOT NULL," +

                /* event time */
                Cols.EVENT_TIME + " INTEGER NOT NULL," +

                /* app package name */
                Cols.APP_PACKAGE_NAME + " TEXT NOT NULL," +

                /* app version code */
                Cols.APP_VERSION_CODE + " INTEGER NOT NULL," +

                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        /**
         * IF EXISTS keeps this from failing when the table is absent. Dropping the table discards
         * all of its rows along with it.
         */
        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,

                Cols.UUID,
                Cols.EVENT_NAME,
                Cols.EVENT_TIME,
                Cols.APP_PACKAGE_NAME,
                Cols.APP_VERSION_CODE,

                Cols.CREATE_DATE,
                Cols.MODIFY_DATE,
                Cols.SYNC_DATE
        };

        /**
         * Column names for this table. The three date names are taken from GlobalCols, so every
         * table spells them the same way.
         */
        public static class Cols {
            public static final String ID = "_id";
            /**
             * Evaluates to userusageEvent._id. PROJECTION_ALL selects it AS _id, which keeps the
             * column unambiguous if a query names another table that also has _id, while the
             * cursor still reports the column as _id.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." + ID;

            public static final String UUID = "uuid";
            public static final String EVENT_NAME = "eventName";
            public static final String EVENT_TIME = "eventTime";
            public static final String APP_PACKAGE_NAME = "appPackageName";
            public static final String APP_VERSION_CODE = "appVersionCode";

            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes name/value attributes attached to usage events. Each row names its event through
     * eventUuid, which holds the uuid value of a UserUsageEvent row.
     */
    public static class UserUsageEventAttribute {

        /**
         * The table name; PATH appends "s", and the MIME types end with this value.
         */
        public static final String NAME = "userusageEventAttribute";
        public static final String PATH = NAME + "s";
        public static final String PATH_FOR_ID = PATH + "/#";

        public static final int PATH_TOKEN = 200;
        /**
         * Tokens 200 and 210, registered on userusageEventAttributes and
         * userusageEventAttributes/#.
         */
        public static final int PATH_FOR_ID_TOKEN = 210;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * The event link is a plain TEXT NOT NULL column with no FOREIGN KEY clause. SQLite
         * therefore accepts a uuid that has no matching event, and nothing in this schema removes
         * attribute rows when their event is deleted. Name and value are both NOT NULL, so an
         * attribute cannot be stored with a null value.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +

                /* uuid of the owning event */
                Cols.FK_EVENT_UUID + " TEXT NOT NULL," +

                /* attribute name */
                Cols.ATTRIBUTE_NAME + " TEXT NOT NULL," +

                /* attribute value */
                Cols.ATTRIBUTE_VALUE + " TEXT NOT NULL," +

                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,

                Cols.FK_EVENT_UUID,
                Cols.ATTRIBUTE_NAME,
                Cols.ATTRIBUTE_VALUE,

                Cols.CREATE_DATE,
                Cols.MODIFY_DATE,
                Cols.SYNC_DATE
        };

        /**
         * Column names for the attribute table; the dates again come from GlobalCols.
         */
        public static class Cols {
            public static final String ID = "_id";
            /**
             * Evaluates to userusageEventAttribute._id and is aliased back to _id in
             * PROJECTION_ALL.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." + ID;

            /**
             * Stored as eventUuid, whereas the column it refers to in userusageEvent is named
             * uuid, so any comparison between the two tables has to pair these two different
             * names.
             */
            public static final String FK_EVENT_UUID = "eventUuid";
            public static final String ATTRIBUTE_NAME = "attrName";
            public static final String ATTRIBUTE_VALUE = "attrValue";

            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        /**
         * Like UserUsageEvent's version, this uses appendPath. For example, id 3 gives
         * .../userusageEventAttributes/3, which matches token 210.
         */
        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes map objects: coordinates, names and location descriptions in en, de, fr, es and
     * it, contact and booking fields, a saved value and a note, many INTEGER flags, and the
     * deleted and date columns. Its PROJECTION_ALL selects _id unqualified and leaves out only the
     * two _deprecated columns.
     */
    public static class MapObject {

        public static final String NAME = "mapObject";
        public static final String PATH = NAME + "s";
        public static final String PATH_FOR_ID = PATH + "/#";

        /**
         * List token 400; the single-row token is 410.
         */
        public static final int PATH_TOKEN = 400;
        public static final int PATH_FOR_ID_TOKEN = 410;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * Only deleted and the three dates are NOT NULL, so every other column may be left out on
         * insert and will read back as null. Since IF NOT EXISTS leaves an existing table
         * untouched, adding a column here without a matching upgrade step means older databases
         * lack it. The addressId_deprecated and wikiId_deprecated columns are still created.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +
                Cols.HUB_ID + " INTEGER," +
                Cols.UNIQUE_ID + " INTEGER, " +
                Cols.ADDRESS_ID + " INTEGER, " +
                Cols.WIKI_ID + " INTEGER, " +
                Cols.PRIVATE_AUTHOR_ID + " INTEGER, " +
                Cols.MODEL_VERSION + " INTEGER, " +
                Cols.NAME + " TEXT," +
                Cols.LATITUDE + " REAL," +
                Cols.LONGITUDE + " REAL," +
                Cols.MAP_OBJECT_TYPE + " INTEGER," +
                Cols.CATEGORY_ID + " INTEGER," +
                Cols.NAME_EN + " TEXT," +
                Cols.NAME_DE + " TEXT," +
                Cols.NAME_FR + " TEXT, " +
                Cols.NAME_ES + " TEXT, " +
                Cols.NAME_IT + " TEXT, " +
                Cols.PHONE + " TEXT, " +
                Cols.WEBSITE + " TEXT, " +
                Cols.OPENING_HOURS + " TEXT, " +
                Cols.STREET + " TEXT, " +
                Cols.SCORE + " REAL, " +
                Cols.WIKI_SCORE + " REAL, " +
                Cols.LOCATION_DESC + " TEXT, " +
                Cols.LOCATION_DESC_EN + " TEXT, " +
                Cols.LOCATION_DESC_DE + " TEXT, " +
                Cols.LOCATION_DESC_FR + " TEXT, " +
                Cols.LOCATION_DESC_ES + " TEXT, " +
                Cols.LOCATION_DESC_IT + " TEXT, " +
                Cols.LOCATION_DESC_GLOBAL + " TEXT, " +
                Cols.LOCATION_DESC_GLOBAL_EN + " TEXT, " +
                Cols.LOCATION_DESC_GLOBAL_DE + " TEXT, " +
                Cols.LOCATION_DESC_GLOBAL_FR + " TEXT, " +
                Cols.LOCATION_DESC_GLOBAL_ES + " TEXT, " +
                Cols.LOCATION_DESC_GLOBAL_IT + " TEXT, " +
                Cols.BOOKING_ID + " INTEGER, " +
                Cols.BOOKING_PRICE_MIN + " REAL, " +
                Cols.BOOKING_PRICE_MAX + " REAL, " +
                Cols.BOOKING_URL + " TEXT, " +
                Cols.BOOKING_CURRENCY + " TEXT, " +
                Cols.BOOKING_RATING + " REAL, " +
                Cols.BOOKING_REVIEWS_NUMBER + " INTEGER, " +
                Cols.BOOKING_REVIEWS_SCORE + " REAL, " +
                Cols.SAVED + " INTEGER, " +
                Cols.USER_NOTE + " TEXT, " +
                Cols.ONLINE_CATEGORY_IDS + " TEXT, " +
                Cols.ADDRESS + " TEXT, " +
                Cols.CITY + " TEXT, " +
                Cols.STATE + " TEXT, " +
                Cols.COUNTRY_CODE + " TEXT, " +
                Cols.PRICE_LEVEL + " INTEGER, " +
                Cols.TWITTER + " TEXT, " +
                Cols.FACEBOOK + " TEXT, " +
                Cols.GYG_ID + " TEXT, " +
                Cols.TAKES_RESERVATIONS + " INTEGER, " +
                Cols.TAKES_CREDIT_CARDS + " INTEGER, " +
                Cols.HAS_OUTDOOR_SEATS + " INTEGER, " +
                Cols.HAS_PARKING_LOT + " INTEGER, " +
                Cols.HAS_STREET_PARKING + " INTEGER, " +
                Cols.HAS_VALET_PARKING + " INTEGER, " +
                Cols.HAS_WIFI + " INTEGER, " +
                Cols.HAS_MUSIC + " INTEGER, " +
                Cols.HAS_COATCHECK + " INTEGER, " +
                Cols.HAS_RESTROOM + " INTEGER, " +
                Cols.IS_WHEELCHAIR_ACCESSIBLE + " INTEGER, " +
                Cols.EXTRA_WIFI_INFO + " INTEGER, " +
                Cols.DATA_SOURCE_MAP + " INTEGER, " +

                Cols.DELETED + " INTEGER NOT NULL," +
                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        /**
         * Drops mapObject and all of its rows; with IF EXISTS it does not fail when the table is
         * missing.
         */
        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID,
                Cols.HUB_ID,
                Cols.UNIQUE_ID,
                Cols.PRIVATE_AUTHOR_ID,
                Cols.MODEL_VERSION,
                Cols.NAME,
                Cols.LATITUDE,
                Cols.LONGITUDE,
                Cols.MAP_OBJECT_TYPE,
                Cols.CATEGORY_ID,
                Cols.NAME_EN,
                Cols.NAME_DE,
                Cols.NAME_FR,
                Cols.NAME_ES,
                Cols.NAME_IT,
                Cols.PHONE,
                Cols.WEBSITE,
                Cols.OPENING_HOURS,
                Cols.STREET,
                Cols.SCORE,
                Cols.WIKI_SCORE,
                Cols.LOCATION_DESC,
                Cols.LOCATION_DESC_EN,
                Cols.LOCATION_DESC_DE,
                Cols.LOCATION_DESC_FR,
                Cols.LOCATION_DESC_ES,
                Cols.LOCATION_DESC_IT,
                Cols.LOCATION_DESC_GLOBAL,
                Cols.LOCATION_DESC_GLOBAL_EN,
                Cols.LOCATION_DESC_GLOBAL_DE,
                Cols.LOCATION_DESC_GLOBAL_FR,
                Cols.LOCATION_DESC_GLOBAL_ES,
                Cols.LOCATION_DESC_GLOBAL_IT,
                Cols.BOOKING_ID,
                Cols.BOOKING_PRICE_MIN,
                Cols.BOOKING_PRICE_MAX,
                Cols.BOOKING_URL,
                Cols.BOOKING_CURRENCY,
                Cols.BOOKING_RATING,
                Cols.BOOKING_REVIEWS_NUMBER,
                Cols.BOOKING_REVIEWS_SCORE,
                Cols.SAVED,
                Cols.USER_NOTE,
                Cols.ONLINE_CATEGORY_IDS,
                Cols.ADDRESS,
                Cols.CITY,
                Cols.STATE,
                Cols.COUNTRY_CODE,
                Cols.PRICE_LEVEL,
                Cols.TWITTER,
                Cols.FACEBOOK,
                Cols.GYG_ID,
                Cols.TAKES_RESERVATIONS,
                Cols.TAKES_CREDIT_CARDS,
                Cols.HAS_OUTDOOR_SEATS,
                Cols.HAS_PARKING_LOT,
                Cols.HAS_STREET_PARKING,
                Cols.HAS_VALET_PARKING,
                Cols.HAS_WIFI,
                Cols.HAS_MUSIC,
                Cols.HAS_COATCHECK,
                Cols.HAS_RESTROOM,
                Cols.IS_WHEELCHAIR_ACCESSIBLE,
                Cols.EXTRA_WIFI_INFO,
                Cols.DATA_SOURCE_MAP,
                Cols.DELETED,
                Cols.CREATE_DATE,
                Cols.MODIFY_DATE,
                Cols.SYNC_DATE
        };

        /**
         * Column names for mapObject. Because this class declares NAME as "name", an unqualified
         * NAME inside it means the column, not the table, which is why no table-qualified _id
         * constant exists here. Code in this class that needs the table name must write
         * MapObject.NAME.
         */
        public static class Cols {
            public static final String ID = "_id";

            public static final String HUB_ID = "hubId";
            public static final String UNIQUE_ID = "uniqueId";
            /**
             * This and the next column keep a _deprecated suffix in their stored names. SQL_CREATE
             * still creates both, but PROJECTION_ALL does not read them, so a cursor from that
             * projection has neither column.
             */
            public static final String ADDRESS_ID = "addressId_deprecated";
            public static final String WIKI_ID = "wikiId_deprecated";
            public static final String PRIVATE_AUTHOR_ID = "privateAuthorId";
            public static final String MODEL_VERSION = "modelVersion";
            public static final String NAME = "name";
            public static final String LATITUDE = "latitude";
            public static final String LONGITUDE = "longitude";
            /**
             * The stored name is mabObjType. The string, not the constant's name, is what exists
             * in the database, so changing it would point queries at a column that previously
             * created tables do not have.
             */
            public static final String MAP_OBJECT_TYPE = "mabObjType";
            public static final String CATEGORY_ID = "categoryId";
            public static final String NAME_EN = "nameEn";
            public static final String NAME_DE = "nameDe";
            public static final String NAME_FR = "nameFr";
            public static final String NAME_ES = "nameEs";
            public static final String NAME_IT = "nameIt";
            public static final String PHONE = "phone";
            public static final String WEBSITE = "website";
            public static final String OPENING_HOURS = "openingHours";
            public static final String STREET = "street";
            public static final String ADDRESS = "address";
            public static final String CITY = "city";
            public static final String STATE = "state";
            public static final String COUNTRY_CODE = "countryCode";
            public static final String SCORE = "score";
            public static final String WIKI_SCORE = "wikiScore";
            public static final String LOCATION_DESC = "locationDescription";
            public static final String LOCATION_DESC_EN = "locationDescriptionEn";
            public static final String LOCATION_DESC_DE = "locationDescriptionDe";
            public static final String LOCATION_DESC_FR = "locationDescriptionFr";
            public static final String LOCATION_DESC_ES = "locationDescriptionEs";
            public static final String LOCATION_DESC_IT = "locationDescriptionIt";
            public static final String LOCATION_DESC_GLOBAL = "locationDescriptionGlobal";
            public static final String LOCATION_DESC_GLOBAL_EN = "locationDescriptionGlobalEn";
            public static final String LOCATION_DESC_GLOBAL_DE = "locationDescriptionGlobalDe";
            public static final String LOCATION_DESC_GLOBAL_FR = "locationDescriptionGlobalFr";
            public static final String LOCATION_DESC_GLOBAL_ES = "locationDescriptionGlobalEs";
            public static final String LOCATION_DESC_GLOBAL_IT = "locationDescriptionGlobalIt";
            public static final String BOOKING_ID = "bookingId";
            public static final String BOOKING_PRICE_MIN = "bookingPriceMin";
            public static final String BOOKING_PRICE_MAX = "bookingPriceMax";
            public static final String BOOKING_URL = "bookingUrl";
            public static final String BOOKING_CURRENCY = "bookingCurrency";
            public static final String BOOKING_RATING = "bookingRating";
            public static final String BOOKING_REVIEWS_NUMBER = "bookingReviewsNumber";
            public static final String BOOKING_REVIEWS_SCORE = "bookingReviewsScore";
            public static final String SAVED = "saved";
            public static final String USER_NOTE = "note";
            /**
             * The stored name is onlineCategoyIds. As with every value here, editing the string
             * renames the column only in tables created afterwards.
             */
            public static final String ONLINE_CATEGORY_IDS = "onlineCategoyIds";

            public static final String DATA_SOURCE_MAP = "dataSourceMap";

            public static final String PRICE_LEVEL = "priceLevel";
            public static final String TWITTER = "twitter";
            public static final String FACEBOOK = "facebook";
            public static final String GYG_ID = "gygId";
            public static final String TAKES_RESERVATIONS = "reservations";
            public static final String TAKES_CREDIT_CARDS = "creditCards";
            public static final String HAS_OUTDOOR_SEATS = "outdoorSeats";
            public static final String HAS_PARKING_LOT = "parking";
            public static final String HAS_STREET_PARKING = "streetParking";
            public static final String HAS_VALET_PARKING = "valetParking";
            public static final String HAS_WIFI = "wifi";
            public static final String HAS_MUSIC = "music";
            public static final String HAS_COATCHECK = "coatcheck";
            public static final String HAS_RESTROOM = "restroom";
            public static final String IS_WHEELCHAIR_ACCESSIBLE = "wheelchairAccessible";
            public static final String EXTRA_WIFI_INFO = "wifiInfo";

            /**
             * Taken from GlobalCols. Together with the three dates, DELETED is one of only four
             * NOT NULL columns in mapObject, so an insert must set all four.
             */
            public static final String DELETED = GlobalCols.DELETED;
            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendEncodedPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes users: profile text, gender and picture fields, email and phone, a device count,
     * userAdId, a self value, a timezone, and the deleted and date columns. PROJECTION_ALL reads
     * the profile columns and deleted but none of the three dates, so a cursor built from it has
     * no createDate, modifyDate or syncDate.
     */
    public static class User {

        public static final String NAME = "user";
        public static final String PATH = NAME + "s";
        public static final String PATH_FOR_ID = PATH + "/#";

        public static final int PATH_TOKEN = 600;
        /**
         * Here the single-row token is one above the list token (600 and 601), whereas the first
         * three tables use a step of ten; only distinctness matters when the matcher's results are
         * compared.
         */
        public static final int PATH_FOR_ID_TOKEN = 601;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * Apart from deleted and the dates, no column is NOT NULL. The hub id column is named
         * user_hub_id, not hubId as in mapObject, so code shared across both tables cannot use one
         * name for it.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +
                Cols.HUB_ID + " INTEGER," +

                Cols.NAME + " TEXT," +
                Cols.ABOUT + " TEXT," +
                Cols.WEBSITE + " TEXT," +
                Cols.LOCATION + " TEXT," +
                Cols.GENDER + " INTEGER," +
                Cols.STANDARD_PICTURE + " INTEGER," +
                Cols.PIC_URL_PREVIEW + " TEXT," +
                Cols.PIC_URL_LARGE + " TEXT," +
                Cols.AUTHENTICATED + " INTEGER," +
                Cols.META + " TEXT," +

                Cols.EMAIL + " TEXT," +
                Cols.PHONE + " TEXT," +
                Cols.NO_OF_DEVICES + " INTEGER," +
                Cols.USER_AD_ID + " TEXT," +
                Cols.SELF + " INTEGER," +
                Cols.TIMEZONE + " INTEGER," +

                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.DELETED + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,
                Cols.HUB_ID_FULL_QUALIFIED + " AS " + Cols.HUB_ID,
                Cols.NAME_FULL_QUALIFIED + " AS " + Cols.NAME,
                User.Cols.SELF,
                User.Cols.ABOUT,
                User.Cols.WEBSITE,
                User.Cols.LOCATION,
                User.Cols.GENDER,
                User.Cols.STANDARD_PICTURE,
                User.Cols.PIC_URL_PREVIEW,
                User.Cols.PIC_URL_LARGE,
                User.Cols.AUTHENTICATED,
                User.Cols.META,
                User.Cols.EMAIL,
                User.Cols.PHONE,
                User.Cols.NO_OF_DEVICES,
                User.Cols.USER_AD_ID,
                User.Cols.TIMEZONE,
                User.Cols.DELETED
        };

        /**
         * Column names for the user table. Like MapObject.Cols, this class declares its own NAME,
         * which changes what an unqualified NAME means inside it.
         */
        public static class Cols {
            public static final String ID = "_id";
            // Cols declares its own NAME, so the table name is referenced through User
            public static final String ID_FULL_QUALIFIED = User.NAME + "." + ID;
            /**
             * Selected in PROJECTION_ALL as user.user_hub_id and aliased back to user_hub_id.
             */
            public static final String HUB_ID = "user_hub_id";
            public static final String HUB_ID_FULL_QUALIFIED = User.NAME + "." + HUB_ID;

            public static final String NAME = "name";
            /**
             * Evaluates to user.name. The bare name "name" is also a mapObject column, so the
             * qualified form keeps a query over both tables unambiguous, while the alias keeps the
             * cursor column called name.
             */
            public static final String NAME_FULL_QUALIFIED = User.NAME + "." + NAME;
            public static final String ABOUT = "about";
            public static final String WEBSITE = "website";
            public static final String LOCATION = "location";
            public static final String GENDER = "gender";
            public static final String STANDARD_PICTURE = "standardPicture";
            public static final String PIC_URL_PREVIEW = "picUrlPreview";
            public static final String PIC_URL_LARGE = "picUrlLarge";
            public static final String AUTHENTICATED = "authenticated";
            public static final String META = "meta";
            public static final String EMAIL = "email";
            public static final String PHONE = "phone";
            public static final String NO_OF_DEVICES = "noOfDevices";
            public static final String USER_AD_ID = "userAdId";
            public static final String SELF = "self";
            public static final String TIMEZONE = "timezone";

            public static final String DELETED = GlobalCols.DELETED;
            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendEncodedPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes a key/value table: each row has a required key and an optional numeric value and
     * string value. No UNIQUE constraint is declared on key, so several rows may share one key.
     * PROJECTION_ALL reads id, key, both values and deleted, but no dates.
     */
    public static class Feature {

        public static final String NAME = "feature";
        public static final String PATH = NAME + "s";
        public static final String PATH_FOR_ID = PATH + "/#";

        /**
         * List token 700; the single-row token is 701.
         */
        public static final int PATH_TOKEN = 700;
        public static final int PATH_FOR_ID_TOKEN = 701;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * key, deleted and the three dates are NOT NULL, while numberValue and stringValue may
         * both be null in the same row.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +

                Cols.FEATURE_KEY + " TEXT NOT NULL," +
                Cols.NUMBERVALUE + " INTEGER," +
                Cols.STRINGVALUE + " TEXT," +


                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.DELETED + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,
                Feature.Cols.FEATURE_KEY,
                Feature.Cols.NUMBERVALUE,
                Feature.Cols.STRINGVALUE,
                Feature.Cols.DELETED
        };

        public static class Cols {
            public static final String ID = "_id";
            /**
             * Feature.Cols has no NAME of its own, so NAME here resolves to Feature.NAME and the
             * value is feature._id.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." + ID;

            /**
             * Stored in a column named key, which is the name queries against this table must use.
             */
            public static final String FEATURE_KEY = "key";
            public static final String NUMBERVALUE = "numberValue";
            public static final String STRINGVALUE = "stringValue";

            public static final String DELETED = GlobalCols.DELETED;
            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendEncodedPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes tags. Each tag has a required tag_id, type, English name and selected value;
     * optional de, es, fr and it names and an image name; and an update_source column.
     * PROJECTION_ALL reads every column except syncDate.
     */
    public static class Tag {

        public static final String NAME = "tag";
        /**
         * Singular, unlike the first five tables, so both the path and the content URI are just
         * tag.
         */
        public static final String PATH = NAME;
        public static final String PATH_FOR_ID = PATH + "/#";

        public static final int PATH_TOKEN = 800;
        public static final int PATH_FOR_ID_TOKEN = 801;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * update_source is the only column in these tables with a DEFAULT, so an insert that omits
         * it stores -1. Omitting any NOT NULL column that has no default makes SQLite reject the
         * insert. tag_id carries no UNIQUE constraint.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +

                Cols.TAG_ID + " INTEGER NOT NULL," +
                Cols.TYPE + " INTEGER NOT NULL," +
                Cols.IMAGE_NAME + " TEXT," +
                Cols.NAME_EN + " TEXT NOT NULL," +
                Cols.NAME_DE + " TEXT," +
                Cols.NAME_ES + " TEXT," +
                Cols.NAME_FR + " TEXT," +
                Cols.NAME_IT + " TEXT," +
                Cols.SELECTED + " INTEGER NOT NULL, " +

                Cols.UPDATE_SOURCE + " INTEGER DEFAULT -1," +

                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.DELETED + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,
                Tag.Cols.TAG_ID,
                Tag.Cols.TYPE,
                Tag.Cols.IMAGE_NAME,
                Tag.Cols.NAME_EN,
                Tag.Cols.NAME_DE,
                Tag.Cols.NAME_ES,
                Tag.Cols.NAME_FR,
                Tag.Cols.NAME_IT,
                Tag.Cols.SELECTED,
                Tag.Cols.DELETED,
                Tag.Cols.UPDATE_SOURCE,
                Tag.Cols.CREATE_DATE,
                Tag.Cols.MODIFY_DATE
        };

        public static class Cols {
            public static final String ID = "_id";
            /**
             * Tag.Cols has no NAME, so this resolves to Tag.NAME and evaluates to tag._id.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." + ID;

            public static final String TAG_ID = "tag_id";
            public static final String TYPE = "type";
            public static final String IMAGE_NAME = "image_name";
            public static final String NAME_EN = "name_en";
            public static final String NAME_DE = "name_de";
            public static final String NAME_ES = "name_es";
            public static final String NAME_FR = "name_fr";
            public static final String NAME_IT = "name_it";
            public static final String SELECTED = "selected";

            public static final String UPDATE_SOURCE = "update_source";

            public static final String DELETED = GlobalCols.DELETED;
            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendEncodedPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes messages: user and message ids, an optional trigger id, a type, per-language
     * titles, subtitles, feedback URLs, badges, texts and location descriptions, background colour
     * and image URL, a URL, liked and opened values, opened and seen times, and tag_ids and
     * unique_ids text. PROJECTION_ALL reads neither opened nor the three dates.
     */
    public static class Message {

        public static final String NAME = "message";
        public static final String PATH = NAME;
        public static final String PATH_FOR_ID = PATH + "/#";

        public static final int PATH_TOKEN = 900;
        public static final int PATH_FOR_ID_TOKEN = 901;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * user_id, message_id, type, liked and opened are NOT NULL without defaults, so inserts
         * must give them along with deleted and the dates. No UNIQUE constraint ties message_id to
         * one row. tag_ids and unique_ids are single TEXT columns.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +

                Cols.USER_ID + " INTEGER NOT NULL," +
                Cols.MESSAGE_ID + " INTEGER NOT NULL," +
                Cols.TRIGGER_ID + " INTEGER," +
                Cols.TYPE + " INTEGER NOT NULL," +
                Cols.TITLE_EN + " TEXT," +
                Cols.TITLE_DE + " TEXT," +
                Cols.TITLE_FR + " TEXT," +
                Cols.TITLE_IT + " TEXT," +
                Cols.TITLE_ES + " TEXT," +
                Cols.SUB_TITLE_EN + " TEXT," +
                Cols.SUB_TITLE_DE + " TEXT," +
                Cols.SUB_TITLE_FR + " TEXT," +
                Cols.SUB_TITLE_IT + " TEXT," +
                Cols.SUB_TITLE_ES + " TEXT," +
                Cols.BG_COLOR + " TEXT," +
                Cols.BG_IMAGE_URL + " TEXT," +
                Cols.FEEDBACK_URL_EN + " TEXT," +
                Cols.FEEDBACK_URL_DE + " TEXT," +
                Cols.FEEDBACK_URL_FR + " TEXT," +
                Cols.FEEDBACK_URL_IT + " TEXT," +
                Cols.FEEDBACK_URL_ES + " TEXT," +
                Cols.BADGE_EN + " TEXT," +
                Cols.BADGE_DE + " TEXT," +
                Cols.BADGE_FR + " TEXT," +
                Cols.BADGE_IT + " TEXT," +
                Cols.BADGE_ES + " TEXT," +
                Cols.TEXT_EN + " TEXT," +
                Cols.TEXT_DE + " TEXT," +
                Cols.TEXT_FR + " TEXT," +
                Cols.TEXT_IT + " TEXT," +
                Cols.TEXT_ES + " TEXT," +
                Cols.MSG_URL + " TEXT," +
                Cols.MSG_LIKED + " INTEGER NOT NULL," +
                Cols.LOCATION_DESC_EN + " TEXT, " +
                Cols.LOCATION_DESC_DE + " TEXT, " +
                Cols.LOCATION_DESC_FR + " TEXT, " +
                Cols.LOCATION_DESC_ES + " TEXT, " +
                Cols.LOCATION_DESC_IT + " TEXT, " +

                Cols.MSG_OPENED + " INTEGER NOT NULL," +
                Cols.MSG_OPENED_ON + " INTEGER," +
                Cols.MSG_SEEN_ON + " INTEGER," +

                Cols.TAG_IDS + " TEXT," +
                Cols.UNIQUE_IDS + " TEXT," +

                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.DELETED + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,
                Message.Cols.USER_ID,
                Message.Cols.MESSAGE_ID,
                Message.Cols.TRIGGER_ID,
                Message.Cols.TYPE,
                Message.Cols.TITLE_EN,
                Message.Cols.TITLE_DE,
                Message.Cols.TITLE_FR,
                Message.Cols.TITLE_IT,
                Message.Cols.TITLE_ES,
                Message.Cols.SUB_TITLE_EN,
                Message.Cols.SUB_TITLE_DE,
                Message.Cols.SUB_TITLE_FR,
                Message.Cols.SUB_TITLE_IT,
                Message.Cols.SUB_TITLE_ES,
                Message.Cols.BG_COLOR,
                Message.Cols.BG_IMAGE_URL,
                Message.Cols.FEEDBACK_URL_EN,
                Message.Cols.FEEDBACK_URL_DE,
                Message.Cols.FEEDBACK_URL_FR,
                Message.Cols.FEEDBACK_URL_IT,
                Message.Cols.FEEDBACK_URL_ES,
                Message.Cols.BADGE_EN,
                Message.Cols.BADGE_DE,
                Message.Cols.BADGE_FR,
                Message.Cols.BADGE_IT,
                Message.Cols.BADGE_ES,
                Message.Cols.TEXT_EN,
                Message.Cols.TEXT_DE,
                Message.Cols.TEXT_FR,
                Message.Cols.TEXT_IT,
                Message.Cols.TEXT_ES,
                Message.Cols.MSG_URL,
                Message.Cols.MSG_LIKED,
                Message.Cols.LOCATION_DESC_EN,
                Message.Cols.LOCATION_DESC_DE,
                Message.Cols.LOCATION_DESC_FR,
                Message.Cols.LOCATION_DESC_ES,
                Message.Cols.LOCATION_DESC_IT,
                Message.Cols.MSG_OPENED_ON,
                Message.Cols.MSG_SEEN_ON,
                Message.Cols.TAG_IDS,
                Message.Cols.UNIQUE_IDS,
                Message.Cols.DELETED
        };

        public static class Cols {
            public static final String ID = "_id";
            /**
             * Message.Cols has no NAME, so this evaluates to message._id.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." + ID;

            public static final String USER_ID = "user_id";
            public static final String MESSAGE_ID = "message_id";
            public static final String TRIGGER_ID = "trigger_id";
            public static final String TYPE = "type";
            public static final String TITLE_EN = "title_en";
            public static final String TITLE_DE = "title_de";
            public static final String TITLE_FR = "title_fr";
            public static final String TITLE_IT = "title_it";
            public static final String TITLE_ES = "title_es";
            public static final String SUB_TITLE_EN = "sub_title_en";
            public static final String SUB_TITLE_DE = "sub_title_de";
            public static final String SUB_TITLE_FR = "sub_title_fr";
            public static final String SUB_TITLE_IT = "sub_title_it";
            public static final String SUB_TITLE_ES = "sub_title_es";
            public static final String BG_COLOR = "bg_color";
            public static final String BG_IMAGE_URL = "bg_image_url";
            public static final String FEEDBACK_URL_EN = "feedback_url_en";
            public static final String FEEDBACK_URL_DE = "feedback_url_de";
            public static final String FEEDBACK_URL_FR = "feedback_url_fr";
            public static final String FEEDBACK_URL_IT = "feedback_url_it";
            public static final String FEEDBACK_URL_ES = "feedback_url_es";
            public static final String BADGE_EN = "badge_en";
            public static final String BADGE_DE = "badge_de";
            public static final String BADGE_FR = "badge_fr";
            public static final String BADGE_IT = "badge_it";
            public static final String BADGE_ES = "badge_es";
            public static final String TEXT_EN = "text_en";
            public static final String TEXT_DE = "text_de";
            public static final String TEXT_FR = "text_fr";
            public static final String TEXT_IT = "text_it";
            public static final String TEXT_ES = "text_es";
            public static final String MSG_URL = "url";
            public static final String MSG_LIKED = "liked";
            /**
             * These use the same strings as MapObject's per-language location columns, but this
             * table has no language-neutral locationDescription column.
             */
            public static final String LOCATION_DESC_EN = "locationDescriptionEn";
            public static final String LOCATION_DESC_DE = "locationDescriptionDe";
            public static final String LOCATION_DESC_FR = "locationDescriptionFr";
            public static final String LOCATION_DESC_ES = "locationDescriptionEs";
            public static final String LOCATION_DESC_IT = "locationDescriptionIt";

            /**
             * Still declared NOT NULL in SQL_CREATE with no default, so every insert must set
             * opened. PROJECTION_ALL reads opened_on and seen_on but not this column.
             */
            @Deprecated
            public static final String MSG_OPENED = "opened";
            public static final String MSG_OPENED_ON = "opened_on";
            public static final String MSG_SEEN_ON = "seen_on";

            public static final String TAG_IDS = "tag_ids";
            public static final String UNIQUE_IDS = "unique_ids";

            public static final String DELETED = GlobalCols.DELETED;
            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendEncodedPath(String.valueOf(id)).build();
        }

    }

    /**
     * Describes rows that pair an optional table_name with a required timestamp integer, plus
     * deleted and the dates. PROJECTION_ALL reads only id, table_name and timestamp.
     */
    public static class Timestamp {

        public static final String NAME = "timestamp";
        public static final String PATH = NAME;
        public static final String PATH_FOR_ID = PATH + "/#";

        public static final int PATH_TOKEN = 1000;
        public static final int PATH_FOR_ID_TOKEN = 1001;

        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath(PATH).build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + getAuthority() + "." + NAME;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + getAuthority() + "." + NAME;

        /**
         * table_name is nullable and not UNIQUE, so nothing in the schema limits how many rows
         * share a table name. The timestamp column has the same name as the table itself.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
                Cols.ID + " INTEGER PRIMARY KEY," +

                Cols.TABLE_NAME + " TEXT," +

                Cols.TIMESTAMP + " INTEGER NOT NULL," +

                Cols.CREATE_DATE + " INTEGER NOT NULL," +
                Cols.MODIFY_DATE + " INTEGER NOT NULL," +
                Cols.DELETED + " INTEGER NOT NULL," +
                Cols.SYNC_DATE + " INTEGER NOT NULL" +

                ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /** Projection of all columns needed when querying this table. */
        public static final String[] PROJECTION_ALL = {
                Cols.ID_FULL_QUALIFIED + " AS " + Cols.ID,
                Timestamp.Cols.TABLE_NAME,
                Timestamp.Cols.TIMESTAMP
        };

        public static class Cols {
            public static final String ID = "_id";
            /**
             * Timestamp.Cols has no NAME, so this evaluates to timestamp._id.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." + ID;

            public static final String TABLE_NAME = "table_name";
            public static final String TIMESTAMP = "timestamp";

            public static final String CREATE_DATE = GlobalCols.CREATE_DATE;
            public static final String MODIFY_DATE = GlobalCols.MODIFY_DATE;
            public static final String DELETED = GlobalCols.DELETED;
            public static final String SYNC_DATE = GlobalCols.SYNC_DATE;
        }

        public static final Uri getContentUriForId(long id) {
            return getBaseUri().buildUpon().appendPath(PATH).appendEncodedPath(String.valueOf(id)).build();
        }

    }

    /**
     * The single source of the bookkeeping column names that each table's Cols re-exports. Editing
     * a value here renames that column in every CREATE statement at once, but tables already
     * created keep the old name because SQL_CREATE uses IF NOT EXISTS. The two event tables
     * re-export only the three dates, not DELETED.
     */
    public static class GlobalCols {
        /**
         * Wherever these four names appear in a CREATE statement they are declared INTEGER NOT
         * NULL, so every insert must supply each one that its table includes.
         */
        public static final String CREATE_DATE = "createDate";
        public static final String MODIFY_DATE = "modifyDate";
        public static final String DELETED = "deleted";
        public static final String SYNC_DATE = "syncDate";
    }

}
