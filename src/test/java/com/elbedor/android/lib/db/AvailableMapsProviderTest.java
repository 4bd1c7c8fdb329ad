/*
 * Queries AvailableMapsProvider through the ContentResolver for each URI shape it serves. These
 * are continents, the countries of a continent, maps by country or by search text, a single map by
 * id, one country, and the states of a country. The localized names must match the catalogue that
 * MapProvider.init loads. The tests also cover the search-suggestion path used by SearchManager,
 * and check that an unknown path throws IllegalArgumentException.
 */
package com.elbedor.android.lib.db;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.maps.MapProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvailableMapsProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Loads the catalogue, which every query below reads.
        MapProvider.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Joins one column of every row, each value followed by ';', as in "Austria;France;Russia;". A
     * query with no rows gives an empty string, and try-with-resources closes the cursor.
     */
    private String column(Uri uri, String column) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = cr.query(uri, new String[]{column}, null, null, null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void listsContinentsCountriesAndMapsOfTheCatalogue() {
        assertEquals("Europe;North America;Asia;", column(AvailableMapsProvider.getContentUriContinents(), "continent_name_localized"));
        // The continent code "EU" yields three countries, in this order.
        assertEquals("Austria;France;Russia;", column(AvailableMapsProvider.buildCountryListUri("EU"), "country_name_localized"));
        // Only the country filter is set and the other filters are passed as null.
        assertEquals("Côte d'Azur Region;Paris;", column(AvailableMapsProvider.buildMapsUri(null, "FR", null, null), "map_name_localized"));
        // Search text matches part of a name and ignores case, accented letters included: "vienn"
        // finds Vienna and "CÔTE" finds Côte d'Azur Region.
        assertEquals("Vienna;", column(AvailableMapsProvider.getContentUri().buildUpon().appendQueryParameter("query", "vienn").build(), "map_name_localized"));
        assertEquals("Côte d'Azur Region;", column(AvailableMapsProvider.getContentUri().buildUpon().appendQueryParameter("query", "CÔTE").build(), "map_name_localized"));
        // A map id appended to the path selects one row.
        assertEquals("vienna_5;", column(Uri.withAppendedPath(AvailableMapsProvider.getContentUri(), "5"), "R_FILE_NAME"));
        // The two-letter code AT returns the three-letter ISO_CODE AUT.
        assertEquals("AUT;", column(AvailableMapsProvider.getContentUriCountry("AT"), "ISO_CODE"));
        assertEquals("California;New York;", column(AvailableMapsProvider.buildStateListUri("US"), "state_name_localized"));
    }

    @Test
    public void servesSearchSuggestionsForMapsStillOffered() {
        // The path holds the authority, searchmaps, SearchManager's query segment and the typed
        // text "Vien".
        Uri uri = Uri.parse("content://" + AvailableMapsProvider.getAuthority() + "/searchmaps/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Vien");
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Vienna", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals("Austria", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            // The single suggestion carries intent data id 7 and the download icon.
            assertEquals(7, c.getInt(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
            assertEquals(R.drawable.ic_download, c.getInt(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesUnknownUris() {
        cr.query(Uri.parse("content://" + AvailableMapsProvider.getAuthority() + "/nothing"), null, null, null, null);
    }
}
