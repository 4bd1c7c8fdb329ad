/*
 * Holds the table name, column names and SQL text for the table of downloaded maps. The open
 * helper and the content provider both read them, so the two refer to the same names.
 */
package com.elbedor.android.lib.db;

public class DownloadedMapsDescriptor
{
    public static class Maps2Go 
    {
    	public static final String NAME = "maps";

    	/**
    	 * Removes the table with all stored map rows; IF EXISTS lets it succeed when the table is
    	 * absent.
    	 */
    	public static final String SQL_DROP =
                "DROP TABLE IF EXISTS " + NAME;
        
        /**
         * Columns get SQLite type affinity from these names: DOUBLE gives REAL, VARCHAR gives
         * TEXT, and DATETIME and NUMERIC give NUMERIC. No column is a primary key, and only
         * normalized has a default, so a row inserted without it gets 0. IF NOT EXISTS keeps a
         * second run from failing.
         */
        public static final String SQL_CREATE =
                "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
	                Cols.COL_GID + " NUMERIC," +
		            Cols.COL_ID + " INTEGER," +
	                Cols.COL_NAME + " VARCHAR," +
		            Cols.COL_FILENAME + " VARCHAR," +
		            Cols.COL_DOWNLOADDATE + " DATETIME," +
		            Cols.COL_VERSION + " INTEGER," +
                    Cols.COL_ACTIVE + " INTEGER," +
                    Cols.COL_LASTLAT + " DOUBLE," +
                    Cols.COL_LASTLONG + " DOUBLE," +
                    Cols.COL_LASTZOOM + " DOUBLE," +
                    Cols.COL_LASTAZIMUTH + " DOUBLE," +
                    Cols.COL_LASTELEVATION + " DOUBLE," +
                    Cols.COL_COUNTRY + " VARCHAR," +
                    Cols.COL_STATE + " VARCHAR," +
                    Cols.COL_COUNTRY_NAME_LOCALIZED + " VARCHAR," +
                    Cols.COL_STATE_NAME_LOCALIZED + " VARCHAR," +
                    Cols.COL_MAP_NAME_LOCALIZED + " VARCHAR," +
                    Cols.COL_COORD1_LAT + " DOUBLE," +
                    Cols.COL_COORD1_LONG + " DOUBLE," +
                    Cols.COL_COORD2_LAT + " DOUBLE," +
                    Cols.COL_COORD2_LONG + " DOUBLE," +
                    Cols.COL_MINZOOM + " DOUBLE," +
                    Cols.COL_MAXZOOM + " DOUBLE," + 
		            Cols.COL_MAPDATE + " DATETIME," +
		            Cols.COL_NORMALIZED + " INTEGER DEFAULT 0" + 
                ")";
        
        public static class Cols 
        {
            /**
             * Android cursor adapters expect a column named _id. Here it is a plain NUMERIC
             * column, while MAP_ID is the value that the provider's item URI, delete and
             * single-map query use.
             */
            public static final String COL_GID = "_id";
            public static final String COL_ID = "MAP_ID";
            public static final String COL_NAME = "MAP_NAME";
            public static final String COL_FILENAME = "FILE_NAME";
	        public static final String COL_DOWNLOADDATE = "DOWNLOAD_DATE";
	        public static final String COL_VERSION = "VERSION";
           public static final String COL_ACTIVE = "ACTIVE";
           public static final String COL_LASTLAT = "LAST_LATITUDE";
           public static final String COL_LASTLONG = "LAST_LONGITUDE";
           public static final String COL_LASTZOOM = "LAST_ZOOM";
           public static final String COL_LASTAZIMUTH = "LAST_AZIMUTH";
           public static final String COL_LASTELEVATION = "LAST_ELEVATION";
           public static final String COL_COUNTRY = "COUNTRY";
           public static final String COL_STATE = "STATE";
           public static final String COL_COUNTRY_NAME_LOCALIZED = "COUNTRY_NAME_LOCALIZED";
           public static final String COL_STATE_NAME_LOCALIZED = "STATE_NAME_LOCALIZED";
           public static final String COL_MAP_NAME_LOCALIZED = "MAP_NAME_LOCALIZED";
           /**
            * The provider's coordinate filter names these four columns as literal text, so
            * renaming them here means changing that query too. A point matches when it lies
            * between COORD2 and COORD1 latitude and between COORD1 and COORD2 longitude.
            */
           public static final String COL_COORD1_LAT = "COORD1_LATITUDE";
           public static final String COL_COORD1_LONG = "COORD1_LONGITUDE";
           public static final String COL_COORD2_LAT = "COORD2_LATITUDE";
           public static final String COL_COORD2_LONG = "COORD2_LONGITUDE";
           public static final String COL_MINZOOM = "MIN_ZOOM";
           public static final String COL_MAXZOOM = "MAX_ZOOM";
           public static final String COL_MAPDATE = "MAP_DATE";
           public static final String COL_NORMALIZED = "normalized";
        }
    }
}
