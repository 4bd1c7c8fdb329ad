/*
 * Serves the map catalogue database through a content provider. Static helpers build content URIs,
 * initializeUriMatcher registers their path patterns, and query turns a matched URI into tables,
 * filters, a projection map and a default sort. Callers must run initializeUriMatcher before any
 * query, because the matcher starts empty and an unmatched URI makes query throw. Each projection
 * takes the name column for the current UI language and falls back to the English column, so the
 * same request yields different text per device language. Inserts, updates and deletes change
 * nothing, and SQLite errors during a query yield a null cursor.
 */
package com.elbedor.android.lib.db;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AvailableMapsProvider extends ContentProvider {
	private static final String BASE_PATH = "availableMaps";

    /**
     * The authority is the application id plus a fixed suffix, e.g. id a.b gives
     * a.b.AvailableMapsProvider. Every URI builder and every matcher pattern uses it, so the two
     * always agree.
     */
    public static String getAuthority() {
        return CityMaps2GoApplication.get().getApplicationId() + ".AvailableMapsProvider";
    }

    public static Uri getContentUri() {
		return Uri.parse("content://" + getAuthority() + "/" + BASE_PATH);
	}

	public static Uri getContentUriContinents() {
		return Uri.parse("content://" + getAuthority() + "/" + BASE_PATH + "/continents");
	}
	
	public static Uri getContentUriCountries() {
		return Uri.parse("content://" + getAuthority() + "/" + BASE_PATH + "/countries");
	}
	
	public static Uri getContentUriCountry(final String country_id) {
		// appendEncodedPath inserts the id as given, without percent-encoding, so the id must
		// already be valid as a path segment. The result, e.g. .../availableMaps/countries/DE,
		// matches the MAPCOUNTRIES_ID pattern.
		return getContentUriCountries().buildUpon().appendEncodedPath(country_id).build();
	}

    // constructs an Uri with a sub path /countries for a specified continent_id
    public static Uri buildCountryListUri(final String continentId) {
        return getContentUriContinents().buildUpon().appendEncodedPath(continentId).appendPath("countries").build();
    }

    // constructs an Uri with a sub path of /states for a specified country_id
    // to be used for querying the DB for a list of states in that country
	public static Uri buildStateListUri(final String countryId) {
		return getContentUriCountries().buildUpon().appendEncodedPath(countryId).appendPath("states").build();
	}
	
	// to be used for querying the DB for a list of map types for that country
	public static Uri buildMapTypeUri(final String countryId) {
		return getContentUriCountries().buildUpon().appendEncodedPath(countryId).appendPath("maptypes").build();
	}
	
	// to be used for querying the DB for a list of map types for that country and a certain state
	public static Uri buildMapTypeUri(final String countryId, final String stateId) {
		// The state travels as a query parameter, not a path segment, so this URI still matches
		// the maptypes pattern. Query reads the state back through QUERY_STATE_ID.
		return getContentUriCountries().buildUpon().appendEncodedPath(countryId).appendPath("maptypes").appendQueryParameter("state", stateId).build();
	}

	public static Uri buildAddressFormatUri(final String countryId) {
		// Matches the ADDRESSFORMAT pattern, and query takes the country id from path segment 2.
		return getContentUriCountries().buildUpon().appendEncodedPath(countryId).appendPath("addressformat").build();
	}
	
    public static Uri buildMapsUri(final String continentId, final String countryId, final String stateId, final String mapTypeId) {
		// Each non-null id becomes a query parameter and a null one is left out, so (null, "DE",
		// null, "7") gives .../availableMaps?country=DE&maptype=7. Parameters do not affect
		// matching, so every result is handled as AVAILABLEMAPS.
		final Uri.Builder qb = getContentUri().buildUpon();
		if (continentId!=null) qb.appendQueryParameter("continent", continentId);
		if (countryId!=null) qb.appendQueryParameter("country", countryId);
		if (stateId!=null) qb.appendQueryParameter("state", stateId);
		if (mapTypeId!=null) qb.appendQueryParameter("maptype", mapTypeId);
		return qb.build();
	}
	
    /**
     * These names must equal the literal parameter names used in buildMapsUri and buildMapTypeUri,
     * because query reads the parameters back through them.
     */
    private static final String QUERY_CONTINENT_ID = "continent";
    private static final String QUERY_COUNTRY_ID = "country";
    private static final String QUERY_STATE_ID = "state";
    private static final String QUERY_MAPTYPE_ID = "maptype";
	
    /**
     * Returns null when the URI has no continent parameter.
     */
    public static String getContinentId(final Uri uri) {
		return uri.getQueryParameter(QUERY_CONTINENT_ID);
	}
	public static String getCountryId(final Uri uri) {
		// Path segments start after the authority: for .../availableMaps/countries/DE/maptypes the
		// list is [availableMaps, countries, DE, maptypes], so index 2 is DE. A URI with fewer
		// than three segments throws IndexOutOfBoundsException.
		return uri.getPathSegments().get(2);
	}
	public static String getStateId(final Uri uri) {
		return uri.getQueryParameter(QUERY_STATE_ID);
	}
	
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/availableMap";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/availableMap";

	/**
	 * Match codes returned by sURIMatcher and switched on in query. Each registered pattern has
	 * its own value.
	 */
	public static final int MAPCONTINENTS = 100;
	public static final int AVAILABLEMAPS = 200;
	public static final int AVAILABLEMAP_ID = 210;
	
	public static final int MAPCOUNTRIES = 500;
	public static final int MAPCOUNTRIES_ID = 501;
	public static final int MAPCONTINENT_ID_COUNTRIES = 300;
	public static final int MAPCOUNTRIES_ID_STATES = 310;
	private static final int MAPCOUNTRIES_ID_MAPTYPES = 311;
	
	public static final int ADDRESSFORMAT = 312;
	
	public static final int SEARCHSUGGESTION = 400;
	
	/**
	 * Shared by all provider instances and filled only by initializeUriMatcher.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Created in onCreate and asked by query for a readable database on each call.
	 */
	private AvailableMapsDatabase mapDb;
	
    @Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// no deletes here
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		// no insertions here
		return null;
	}

	public static void initializeUriMatcher() {
		sURIMatcher.addURI(getAuthority(), BASE_PATH, AVAILABLEMAPS);
		// # matches only digits, so availableMaps/123 is a single map, while
		// availableMaps/continents cannot be taken for an id.
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/#", AVAILABLEMAP_ID);
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/continents", MAPCONTINENTS);
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/countries", MAPCOUNTRIES);
		// * matches any one segment. The deeper patterns below differ by segment count, so
		// countries/DE and countries/DE/states resolve to different codes.
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/countries/*", MAPCOUNTRIES_ID);
		
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/continents/*/countries", MAPCONTINENT_ID_COUNTRIES);
		
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/countries/*/states", MAPCOUNTRIES_ID_STATES);
		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/countries/*/maptypes", MAPCOUNTRIES_ID_MAPTYPES);

		sURIMatcher.addURI(getAuthority(), BASE_PATH + "/countries/*/addressformat", ADDRESSFORMAT);
		
		// The search framework appends the typed text as the last segment after the suggestion
		// query path, and the SEARCHSUGGESTION case reads it from there.
		sURIMatcher.addURI(getAuthority(), "searchmaps/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCHSUGGESTION);
	}
	
	@Override
	public boolean onCreate() {
		Logger.v("AvailableMapsProvider.onCreate");
		// The helper opens the file only when query first asks for a readable database.
		mapDb = new AvailableMapsDatabase(this.getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Logger.v("AvailableMapsProvider.query", "querying");

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Default source for map queries. The left join keeps maps that have no state, while the
		// inner joins drop maps whose category or country row is missing. Cases that read other
		// tables replace this with setTables.
		queryBuilder.setTables(AvailableMapsDatabase.TABLE_MAPS + " m left join " + AvailableMapsDatabase.TABLE_STATES + " s ON m.state = s.state_id "
        + "inner join " + AvailableMapsDatabase.TABLE_CATEGORIES + " cat ON m.category_id = cat.category_id "
				+ "inner join " + AvailableMapsDatabase.TABLE_COUNTRIES + " country ON m.country = country.country_id ");

        // Used only when the caller passes no sortOrder, and stays null for cases that set none.
        String defaultSortOrder = null;

		final int uriType = sURIMatcher.match(uri);
		Logger.i("uriType: " + uriType);
		Map<String,String> columnMap;
		
		switch (uriType) {
		case AvailableMapsProvider.AVAILABLEMAP_ID:
			// The UI language code is spliced into column names such as name_de. Every localized
			// expression falls back to the _en column when the language column is null.
			final String itemLang = DeviceHelper.getCurrentUILanguageConstant().getLang();
			
			columnMap = new HashMap<String,String>();
			columnMap.put(AvailableMapsDatabase.COL_GID, AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_ID, AvailableMapsDatabase.COL_ID);
			// Map name followed by the singular category name, e.g. for de:
			// ifnull(m.name_de,m.name_en) || ifnull(cat.name_de_singular,''). A map without
			// category text keeps its bare name.
			columnMap.put(AvailableMapsDatabase.COL_NAME_LOCALIZED, "ifnull(m.name_" + itemLang + ",m.name_en) || ifnull(cat.name_" + itemLang + "_singular,'') " + AvailableMapsDatabase.COL_NAME_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_NAME, "m." + AvailableMapsDatabase.COL_NAME);
			columnMap.put(AvailableMapsDatabase.COL_R_FILE_NAME, AvailableMapsDatabase.COL_R_FILE_NAME);
			columnMap.put(AvailableMapsDatabase.COL_R_FILE_SIZE, AvailableMapsDatabase.COL_R_FILE_SIZE);
			columnMap.put(AvailableMapsDatabase.COL_R_VERSION, AvailableMapsDatabase.COL_R_VERSION);
			columnMap.put(AvailableMapsDatabase.COL_MAP_DATE, AvailableMapsDatabase.COL_MAP_DATE);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY, AvailableMapsDatabase.COL_COUNTRY);
			columnMap.put(AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED, "ifnull(s.name_" + itemLang + ",s.name_en) " + AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED, "ifnull(country.name_" + itemLang + ",country.name_en) " + AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED);

			// The wiki columns exist per language in upper case, so for de this selects
			// WIKI_ARTICLE_DE under the alias wiki_count_localized. The size column follows the
			// same rule.
			columnMap.put(AvailableMapsDatabase.COL_WIKI_COUNT_LOCALIZED, AvailableMapsDatabase.COL_WIKI_COUNT_PREFIX + DeviceHelper.getCurrentUILanguageConstant().getLang().toUpperCase() + " " + AvailableMapsDatabase.COL_WIKI_COUNT_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_WIKI_SIZE_LOCALIZED, AvailableMapsDatabase.COL_WIKI_SIZE_PREFIX + DeviceHelper.getCurrentUILanguageConstant().getLang().toUpperCase() + " " + AvailableMapsDatabase.COL_WIKI_SIZE_LOCALIZED);
			
			columnMap.put(AvailableMapsDatabase.COL_UPDATED_TO_MAP_ID, AvailableMapsDatabase.COL_UPDATED_TO_MAP_ID);
			
			// The builder translates each requested column through this map, and a null projection
			// selects every mapped expression.
			queryBuilder.setProjectionMap(columnMap);
			
			// The # pattern guarantees the last segment is digits, so it can be compared directly
			// with MAP_ID.
			queryBuilder.appendWhere(AvailableMapsDatabase.COL_ID + "=" + uri.getLastPathSegment());
			break;

		case AvailableMapsProvider.AVAILABLEMAPS:
			String continentId = getContinentId(uri);
			String country_id = uri.getQueryParameter(QUERY_COUNTRY_ID);
			String state_id = uri.getQueryParameter(QUERY_STATE_ID);
			String maptype_id = uri.getQueryParameter(QUERY_MAPTYPE_ID);

			// Lists only maps that have a downloadable file and have not been replaced by a newer
			// map. The later appendWhere calls add raw text to this clause, so each begins with
			// AND.
			queryBuilder.appendWhere("m." + AvailableMapsDatabase.COL_R_FILE_NAME+ " is not null AND m." + AvailableMapsDatabase.COL_UPDATED_TO_MAP_ID+ " is null");
			
			// a country may belong to two continents
			if (continentId!=null) {
				// The continent test joins the caller's selection with bound arguments.
				// concatenateWhere wraps both parts in parentheses so the OR cannot loosen the
				// caller's condition, and the builder ANDs the result with the appended where
				// clause.
				selection = DatabaseUtils.concatenateWhere(selection, "country.continent1 = ? OR country.continent2 = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {continentId, continentId});
			}
			if (country_id!=null) {
				// sqlEscapeString wraps the id in single quotes and doubles any quote inside it.
				queryBuilder.appendWhere(" AND m." + AvailableMapsDatabase.COL_COUNTRY+ " = " + DatabaseUtils.sqlEscapeString(country_id));
			}
			if (state_id!=null) {
				queryBuilder.appendWhere(" AND m.state = " + DatabaseUtils.sqlEscapeString(state_id));
			}
			if (maptype_id!=null) {
                queryBuilder.appendWhere(" AND m.category_id = " + DatabaseUtils.sqlEscapeString(maptype_id));
			}
			
			final String lang = DeviceHelper.getCurrentUILanguageConstant().getLang();
			
			String queryTerm = uri.getQueryParameter("query");
			if (queryTerm!=null) {
				// An empty search term returns no cursor at all rather than every map, so callers
				// must handle null.
				if ("".equals(queryTerm)) {
					return null;
				}
				
				// The normalized term is wrapped in % for a substring match and quoted. It is then
				// tested against the normalized and plain name columns, in English and in the UI
				// language.
				queryTerm = " " + DatabaseUtils.sqlEscapeString("%" + StringHelper.normalizeSearchTerm(queryTerm) + "%") + " ";
				queryBuilder.appendWhere(" AND (m.NAME_NORMALIZED_EN LIKE " + queryTerm + " OR m.name_normalized_" + lang + " LIKE " + queryTerm +
										" OR m.name_en LIKE " + queryTerm +
                                        " OR m.name_" + lang + " LIKE " + queryTerm + ") ");
				
			} else {
				// Without a search term the list is sorted by the localized name alias; with one,
				// no default order is set.
				defaultSortOrder = AvailableMapsDatabase.COL_NAME_LOCALIZED;
			}
			
			// The list projection offers fewer columns than the single-map case: no file name,
			// version, date or replacement id.
			columnMap = new HashMap<>();
			columnMap.put(AvailableMapsDatabase.COL_GID, AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_ID, AvailableMapsDatabase.COL_ID);
			columnMap.put(AvailableMapsDatabase.COL_R_FILE_SIZE, AvailableMapsDatabase.COL_R_FILE_SIZE);
			columnMap.put(AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED, "ifnull(s.name_" + lang +
                    ",s.name_en) " + AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED, "ifnull(country.name_" +
                    lang + ",country.name_en) " + AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_NAME_LOCALIZED, "ifnull(m.name_" + lang +
                    ",m.name_en) || ifnull(cat.name_" + lang +
                    "_singular,'') " + AvailableMapsDatabase.COL_NAME_LOCALIZED);

			columnMap.put(AvailableMapsDatabase.COL_WIKI_COUNT_LOCALIZED, AvailableMapsDatabase.COL_WIKI_COUNT_PREFIX + DeviceHelper.getCurrentUILanguageConstant().getLang().toUpperCase() + " " + AvailableMapsDatabase.COL_WIKI_COUNT_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_WIKI_SIZE_LOCALIZED, AvailableMapsDatabase.COL_WIKI_SIZE_PREFIX + DeviceHelper.getCurrentUILanguageConstant().getLang().toUpperCase() + " " + AvailableMapsDatabase.COL_WIKI_SIZE_LOCALIZED);
			
			queryBuilder.setProjectionMap(columnMap);
		
			break;
			
		case AvailableMapsProvider.MAPCONTINENTS:
			
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_CONTINENTS);
						
			columnMap = new HashMap<String,String>();
			// ROWID is aliased to _id to give each continent row the unique id column that cursor
			// adapters expect.
			columnMap.put(AvailableMapsDatabase.COL_GID, "ROWID "+AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_CONTINENT_NAME_LOCALIZED, "ifnull(name_" +
                    DeviceHelper.getCurrentUILanguageConstant().getLang() + ", " +
                    "name_en) " + AvailableMapsDatabase.COL_CONTINENT_NAME_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_CONTINENT_ID, AvailableMapsDatabase.COL_CONTINENT_ID);			
			columnMap.put(AvailableMapsDatabase.COL_DISPLAY_ORDER, AvailableMapsDatabase.COL_DISPLAY_ORDER);			
			
			queryBuilder.setProjectionMap(columnMap);
			// Continents follow a stored order rather than their localized names.
			defaultSortOrder = AvailableMapsDatabase.COL_DISPLAY_ORDER;
			
			break;
			
		case AvailableMapsProvider.MAPCOUNTRIES:
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_COUNTRIES);

			// this Projection Map makes sense in most cases
			columnMap = new HashMap<String,String>();
			columnMap.put(AvailableMapsDatabase.COL_GID, "ROWID "+AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED, "ifnull(name_" +
                    DeviceHelper.getCurrentUILanguageConstant().getLang() + ", " +
                    "name_en) " + AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED);
			// trim strips leading and trailing spaces from the ISO code while keeping the column
			// name.
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_ISOCODE, "trim(" + AvailableMapsDatabase.COL_COUNTRY_ISOCODE + ") " + AvailableMapsDatabase.COL_COUNTRY_ISOCODE);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_ID, AvailableMapsDatabase.COL_COUNTRY_ID);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NON_LATIN, AvailableMapsDatabase.COL_COUNTRY_NON_LATIN);

			queryBuilder.setProjectionMap(columnMap);
			
			// The default sort refers to the localized-name alias, so it applies only when the
			// caller selected that column. Otherwise rows are unordered unless sortOrder is given.
			if (projection!=null && Arrays.asList(projection).contains(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED)) {
				defaultSortOrder = AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED;
			}
			
			break;
			
		case AvailableMapsProvider.MAPCOUNTRIES_ID:
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_COUNTRIES);
			// For .../availableMaps/countries/DE, segment 2 is DE, and the matched pattern
			// guarantees that the segment exists.
			country_id = uri.getPathSegments().get(2);
			if (country_id!=null) {
				queryBuilder.appendWhere(AvailableMapsDatabase.COL_COUNTRY_ID + " = " + DatabaseUtils.sqlEscapeString(country_id));
			}
			
			// this Projection Map makes sense in most cases
			columnMap = new HashMap<String,String>();
			columnMap.put(AvailableMapsDatabase.COL_GID, "ROWID "+AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED, "ifnull(name_" +
                    DeviceHelper.getCurrentUILanguageConstant().getLang() + ", " +
                    "name_en) " + AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_ISOCODE, "trim(" + AvailableMapsDatabase.COL_COUNTRY_ISOCODE + ") " + AvailableMapsDatabase.COL_COUNTRY_ISOCODE);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_ID, AvailableMapsDatabase.COL_COUNTRY_ID);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NON_LATIN, AvailableMapsDatabase.COL_COUNTRY_NON_LATIN);

			queryBuilder.setProjectionMap(columnMap);
			
			if (projection!=null && Arrays.asList(projection).contains(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED)) {
				defaultSortOrder = AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED;
			}
			
			break;

		case AvailableMapsProvider.MAPCONTINENT_ID_COUNTRIES:
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_COUNTRIES);
			// For .../availableMaps/continents/EU/countries, segment 2 is EU.
			final String continent_id = uri.getPathSegments().get(2);

			if (continent_id!=null) {
				// The escaped id is built once and reused in both continent column tests.
				final String continentEscaped = DatabaseUtils.sqlEscapeString(continent_id);

				// a country may belong to two continents
                queryBuilder.appendWhere("continent1 = " + continentEscaped + " OR continent2 = " + continentEscaped);
			}
			
			// Unlike the other country cases, this map has no NON_LATIN column.
			columnMap = new HashMap<>();
			columnMap.put(AvailableMapsDatabase.COL_GID, "ROWID " + AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED, "ifnull(name_" +
                    DeviceHelper.getCurrentUILanguageConstant().getLang() + ", " +
                    "name_en) " + AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED);

			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_ISOCODE, "trim(" + AvailableMapsDatabase.COL_COUNTRY_ISOCODE + ") " + AvailableMapsDatabase.COL_COUNTRY_ISOCODE);
			columnMap.put(AvailableMapsDatabase.COL_COUNTRY_ID, AvailableMapsDatabase.COL_COUNTRY_ID);
			
			queryBuilder.setProjectionMap(columnMap);
			
			if (projection!=null && Arrays.asList(projection).contains(AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED)) {
				defaultSortOrder = AvailableMapsDatabase.COL_COUNTRY_NAME_LOCALIZED;
			}
			
			break;
		
		case AvailableMapsProvider.MAPCOUNTRIES_ID_STATES:
			// The join yields one row per map, so DISTINCT collapses it to one row per state.
			queryBuilder.setDistinct(true);
			
			// The inner join leaves out maps without a state, so only states that have maps in
			// this country are listed.
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_MAPS + " m " +
                    "INNER JOIN " + AvailableMapsDatabase.TABLE_STATES + " s ON " + "m.state" +
                    " = " + "s." + AvailableMapsDatabase.COL_STATE_ID);
			queryBuilder.appendWhere("m." + AvailableMapsDatabase.COL_COUNTRY + " = " +
                    DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			
			columnMap = new HashMap<String,String>();
			// _id comes from the state row, so rows stay unique after DISTINCT.
			columnMap.put(AvailableMapsDatabase.COL_GID, "s.ROWID " + AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_STATE_ID, "s." + AvailableMapsDatabase.COL_STATE_ID + " " + AvailableMapsDatabase.COL_STATE_ID);
			columnMap.put(AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED, "ifnull(s.name_" +
                    DeviceHelper.getCurrentUILanguageConstant().getLang() + ", " +
                    "s.name_en) " + AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED);
			
			queryBuilder.setProjectionMap(columnMap);
			if (projection!=null && Arrays.asList(projection).contains(AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED)) {
				defaultSortOrder = AvailableMapsDatabase.COL_STATE_NAME_LOCALIZED;
			}	
			
			break;
		
		case AvailableMapsProvider.MAPCOUNTRIES_ID_MAPTYPES:
			// DISTINCT and the join list each category once, and only if the country has at least
			// one map with a file of that type. With a state parameter, those maps must also be in
			// that state.
			queryBuilder.setDistinct(true);
			
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_CATEGORIES + " c INNER JOIN " + AvailableMapsDatabase.TABLE_MAPS + " m ON m.category_id = c.category_id");
			queryBuilder.appendWhere("m.r_file_name is not null and m.country = " + DatabaseUtils.sqlEscapeString(getCountryId(uri)));
			// filter on available maps of any type for a given state
			state_id = uri.getQueryParameter(QUERY_STATE_ID);
			if (state_id!=null) {
				queryBuilder.appendWhere(" AND m.state = " + DatabaseUtils.sqlEscapeString(state_id));
			}
			
			columnMap = new HashMap<String,String>();
			// The category id serves both as _id and as maptype_id, which a caller can pass to
			// buildMapsUri to list maps of that type.
			columnMap.put(AvailableMapsDatabase.COL_GID, "c.category_id " + AvailableMapsDatabase.COL_GID);
			columnMap.put(AvailableMapsDatabase.COL_MAPTYPE_ID, "c.category_id " + AvailableMapsDatabase.COL_MAPTYPE_ID);
			columnMap.put(AvailableMapsDatabase.COL_MAPTYPE_NAME_LOCALIZED, "ifnull(c.name_" +
                    DeviceHelper.getCurrentUILanguageConstant().getLang() + ", " +
                    "c.name_en) " + AvailableMapsDatabase.COL_MAPTYPE_NAME_LOCALIZED);
			
			queryBuilder.setProjectionMap(columnMap);
			
			// Always sorted by type name, since the alias is always in the map.
			defaultSortOrder = AvailableMapsDatabase.COL_MAPTYPE_NAME_LOCALIZED;

			break;

		case ADDRESSFORMAT:
			// No projection map is set here, so requested columns go to SQL unchanged. A null
			// projection returns all columns of the address format rows for the country.
			queryBuilder.setTables(AvailableMapsDatabase.TABLE_ADDRESSFORMAT);

			queryBuilder.appendWhere(AvailableMapsDatabase.COL_COUNTRY + " = " + DatabaseUtils.sqlEscapeString(getCountryId(uri)));
			break;
			
		case SEARCHSUGGESTION:
			// The last segment is the typed text. It is lower-cased but not normalized, unlike the
			// search term in the AVAILABLEMAPS case.
			final String query = uri.getLastPathSegment().toLowerCase();
			final String likequery = DatabaseUtils.sqlEscapeString("%" + query + "%");
			
			final String suggestionLang = DeviceHelper.getCurrentUILanguageConstant().getLang();
			
			// The caller's projection is replaced with the columns the search framework reads for
			// a suggestion row: id, two text lines, an icon and the intent data id.
			projection = new String[] {AvailableMapsDatabase.COL_GID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

			columnMap = new HashMap<String,String>();
			columnMap.put(AvailableMapsDatabase.COL_GID, AvailableMapsDatabase.COL_ID + " " + AvailableMapsDatabase.COL_GID);
			columnMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "ifnull(m.name_" + suggestionLang +
                    ",m.name_en) || ifnull(cat.name_" +
                    suggestionLang + "_singular,'') " + SearchManager.SUGGEST_COLUMN_TEXT_1);

			columnMap.put(SearchManager.SUGGEST_COLUMN_TEXT_2, "ifnull(country.name_" + suggestionLang + ",country.name_en)  " + SearchManager.SUGGEST_COLUMN_TEXT_2);
			// The icon column is the numeric resource id written as a literal, the same for every
			// row.
			columnMap.put(SearchManager.SUGGEST_COLUMN_ICON_1, R.drawable.ic_download + " " + SearchManager.SUGGEST_COLUMN_ICON_1);
			// The map id becomes the intent data id, so choosing a suggestion identifies the map.
			columnMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, AvailableMapsDatabase.COL_ID + " " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
			
			queryBuilder.setProjectionMap(columnMap);
			
			queryBuilder.appendWhere("(m.name_en LIKE " + likequery +
                    " OR m.name_" + suggestionLang + " LIKE " + likequery +
                    " OR m.name_normalized_en LIKE " + likequery + " OR m.name_normalized_" + suggestionLang +
                    " LIKE " + likequery + ")");
			// Same availability rule as the map list: a file exists and no newer map replaces it.
			queryBuilder.appendWhere(" AND m." + AvailableMapsDatabase.COL_R_FILE_NAME+ " is not null AND m." + AvailableMapsDatabase.COL_UPDATED_TO_MAP_ID+ " is null");
			break;

		default:
			// Also reached for every URI when initializeUriMatcher has not run.
			throw new IllegalArgumentException("Unknown URI");
		}
		
		// A caller's sortOrder overrides the case default.
		if (sortOrder==null) {
			sortOrder = defaultSortOrder;
		}

		if (sortOrder != null) {
			// Collation and direction are appended to any order, e.g. DISPLAY_ORDER becomes
			// DISPLAY_ORDER COLLATE UNICODE ASC, so callers pass only a bare column or alias.
			sortOrder = sortOrder.concat(" COLLATE UNICODE ASC");
		}
		
		Logger.d("AvailableMapsProvider.query", "querying with sortorder: " + sortOrder);

        Cursor cursor = null;
		try { // database or query failures are reported and yield a null cursor
            SQLiteDatabase db = mapDb.getReadableDatabase();
		    cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);

            // Ties the cursor to the requested URI, so it is told of changes notified for that
            // URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            GoogleAnalyticsTracking.exception(e, false);
            Logger.e("AvailableMapsProvider.query", e);
            cursor = null;
		}
		
		
		// Null here means an SQLite failure; the empty-search case returns null earlier.
		return cursor;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// no updates here
		return 0;
	}

}
