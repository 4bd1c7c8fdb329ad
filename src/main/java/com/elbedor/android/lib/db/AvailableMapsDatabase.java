/*
 * Opens the available-maps SQLite file at the path MapProvider supplies, and names the tables and
 * columns that the content provider builds its queries from. The version is fixed at 1 and both
 * schema callbacks are empty, so the helper never creates or changes tables. Every table the
 * provider reads must already exist in the file.
 */
package com.elbedor.android.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbedor.android.lib.maps.MapProvider;

public class AvailableMapsDatabase extends SQLiteOpenHelper {
	public static final String TABLE_MAPS = "MAPS";
	public static final String TABLE_COUNTRIES = "COUNTRIES";
	public static final String TABLE_CONTINENTS = "CONTINENTS";
	public static final String TABLE_CATEGORIES = "categories";
	public static final String TABLE_STATES = "states";
	public static final String TABLE_ADDRESSFORMAT = "addressformat";
	
	/**
	 * _id is the id column that Android cursor adapters expect. The provider fills it from ROWID,
	 * MAP_ID or a category id, depending on the query.
	 */
	public static final String COL_GID = "_id";
	
	public static final String COL_ID = "MAP_ID";
	public static final String COL_CONTINENT_ID = "CONTINENT_ID";
	public static final String COL_DISPLAY_ORDER = "DISPLAY_ORDER";
	
	public static final String COL_COUNTRY = "COUNTRY";
	
	public static final String COL_R_FILE_SIZE = "R_FILE_SIZE";
	public static final String COL_MAP_DATE = "MAP_DATE";
	public static final String COL_R_FILE_NAME = "R_FILE_NAME";
	
	public static final String COL_NAME = "NAME_EN";
    public static final String COL_COUNTRY_NON_LATIN = "NON_LATIN";
	public static final String COL_COUNTRY_NAME = "country_name";
	
	public static final String COL_STATE_ID = "state_id";
	public static final String COL_MAPTYPE_ID = "maptype_id";
	public static final String COL_COUNTRY_ID = "COUNTRY_ID";
	public static final String COL_COUNTRY_ISOCODE = "ISO_CODE";
	
	/**
	 * The *_localized names are result aliases, not stored columns. The provider builds each one
	 * from a per-language column, with the English column as fallback.
	 */
	public static final String COL_NAME_LOCALIZED = "map_name_localized";
	public static final String COL_COUNTRY_NAME_LOCALIZED = "country_name_localized";
	public static final String COL_STATE_NAME_LOCALIZED = "state_name_localized";
	public static final String COL_MAPTYPE_NAME_LOCALIZED = "maptype_name_localized";
	public static final String COL_CONTINENT_NAME_LOCALIZED = "continent_name_localized";

	/**
	 * The provider completes these prefixes with the upper-cased UI language, e.g. WIKI_ARTICLE_
	 * plus DE gives the column WIKI_ARTICLE_DE.
	 */
	public static final String COL_WIKI_COUNT_PREFIX = "WIKI_ARTICLE_";
	public static final String COL_WIKI_COUNT_LOCALIZED = "wiki_count_localized";
	
	public static final String COL_WIKI_SIZE_PREFIX = "WIKI_FILE_SIZE_";
	public static final String COL_WIKI_SIZE_LOCALIZED = "wiki_size_localized";

	public static final String COL_ADDRESSFORMAT = "addressformat";
	public static final String COL_ADDRESSPOSITION = "addressposition";


    public static final String COL_UPDATED_TO_MAP_ID = "UPDATED_TO_MAP_ID";

	public static final String COL_R_VERSION = "R_VERSION";
	
	public AvailableMapsDatabase(final Context context) {
		super(context, MapProvider.getAvailableMapsDbPath(context), null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
        // the database file comes from MapProvider.getAvailableMapsDbPath, so no tables are created here
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int
        newVersion) {
	}
}
