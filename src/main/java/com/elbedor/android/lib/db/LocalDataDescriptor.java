package com.elbedor.android.lib.db;

/**
 * Column names of the local data tables. Both tables use the same names for bookmarked, pinned,
 * latitude and longitude.
 */
public class LocalDataDescriptor {

    /**
     * contains definitions related to static local data for the userpins table
     */
    public static class UserPin {
        /**
         * The multimap object ID of the user pin
         */
        public static String USERPIN_MM_OBJECT_ID = "MM_OBJECT_ID";

        /**
         * The name of the user pin
         */
        public static String USERPIN_OBJECT_NAME = "object_name";

        /**
         * The search text of the user pin
         */
        public static String USERPIN_SEARCHTEXTNORM = "searchtextnorm";

        /**
         * The latitude of the user pin
         */
        public static String USERPIN_LATITUDE = "latitude";

        /**
         * The longitude of the user pin
         */
        public static String USERPIN_LONGITUDE = "longitude";

        /**
         * Whether the pin is also a bookmark
         */
        public static String USERPIN_BOOKMARKED = "bookmarked";

        /**
         * Whether the pin is also a search result pin
         */
        public static String USERPIN_PINNED = "pinned";
    }

    /**
     * contains definitions related to static local data for the storedentry table
     */
    public static class StoredEntry {
        /**
         * The elbedor ID of the object
         */
        public static String STOREDENTRY_ELBEDOR_ID = "elbedor_id";

        /**
         * Whether the object is bookmarked
         */
        public static String STOREDENTRY_BOOKMARKED = "bookmarked";

        /**
         * Column name shared with UserPin.USERPIN_PINNED.
         */
        public static String STOREDENTRY_PINNED = "pinned";
        /**
         * The latitude of the object
         */
        public static String STOREDENTRY_LATITUDE = "latitude";

        /**
         * The longitude of the object
         */
        public static String STOREDENTRY_LONGITUDE = "longitude";

        /**
         * The map ID of the object
         */
        public static String STOREDENTRY_MAPID = "mapid";

        /**
         * Unique ID of the entry
         */
        public static String STOREDENTRY_UNIQUE_ID = "unique_id";

        /**
         * Object type of the entry
         */
        public static String STOREDENTRY_OBJECT_TYPE = "ulmobjecttype";
    }

    /**
     * Default projection of a bookmark database query
     */
    public static final String[] DEFAULT_STOREDENTRY_PROJECTION = new String[]{StoredEntry.STOREDENTRY_ELBEDOR_ID, StoredEntry.STOREDENTRY_BOOKMARKED, StoredEntry.STOREDENTRY_LATITUDE, StoredEntry.STOREDENTRY_LONGITUDE, StoredEntry.STOREDENTRY_MAPID, StoredEntry.STOREDENTRY_PINNED, StoredEntry.STOREDENTRY_OBJECT_TYPE, StoredEntry.STOREDENTRY_UNIQUE_ID};

    /**
     * Default projection of a stored user pin database query
     */
    public static final String[] DEFAULT_USERPIN_PROJECTION = new String[]{UserPin.USERPIN_OBJECT_NAME, UserPin.USERPIN_LATITUDE, UserPin.USERPIN_LONGITUDE};
}
