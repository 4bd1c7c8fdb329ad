/*
 * Checks that the downloaded-maps content provider stores map bounding boxes and returns them
 * through four kinds of URI. These are the collection URI, a map id appended to it, the URI that
 * insert hands back, and a collection URI with latitude and longitude query parameters that
 * selects maps whose box holds that point. Rows go in through insertMap and come back through
 * names as one semicolon-joined string, so each assertion compares a single string.
 */
package com.elbedor.android.lib.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadedMapsProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The first coordinate pair goes into the COORD1 columns and the second into COORD2. The
     * returned URI is whatever the provider answers for the new row, and the test queries it
     * directly later.
     */
    private Uri insertMap(int id, String name, double nwLat, double nwLng, double seLat, double seLng) {
        ContentValues cv = new ContentValues();
        cv.put("MAP_ID", id);
        cv.put("MAP_NAME", name);
        cv.put("COORD1_LATITUDE", nwLat);
        cv.put("COORD1_LONGITUDE", nwLng);
        cv.put("COORD2_LATITUDE", seLat);
        cv.put("COORD2_LONGITUDE", seLng);
        return cr.insert(DownloadedMapsProvider.getContentUri(), cv);
    }

    private String names(Uri uri) {
        StringBuilder sb = new StringBuilder();
        // Sorting by MAP_ID fixes the order of the joined string, so Vienna (7) always comes
        // before Paris (9) whatever order the rows were stored in.
        try (Cursor c = cr.query(uri, new String[]{"MAP_NAME"}, null, null, "MAP_ID")) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void insertsQueriesAndDeletesByMapId() {
        insertMap(7, "Vienna", 48.3, 16.2, 48.1, 16.5);
        Uri paris = insertMap(9, "Paris", 48.9, 2.2, 48.8, 2.5);

        assertEquals("Vienna;Paris;", names(DownloadedMapsProvider.getContentUri()));
        assertEquals("Paris;", names(Uri.withAppendedPath(DownloadedMapsProvider.getContentUri(), "9")));
        assertEquals("Paris;", names(paris));
        // The point 48.2/16.3 lies inside Vienna's box (latitude 48.1 to 48.3, longitude 16.2 to
        // 16.5) and outside Paris's latitude range of 48.8 to 48.9, so only Vienna matches.
        assertEquals("Vienna;", names(DownloadedMapsProvider.getContentUri().buildUpon()
                .appendQueryParameter("latitude", "48.2").appendQueryParameter("longitude", "16.3").build()));

        assertEquals(1, cr.delete(Uri.withAppendedPath(DownloadedMapsProvider.getContentUri(), "7"), null, null));
        // A delete on the bare collection URI with no selection is expected to remove nothing, so
        // rows leave the table only through an id URI such as the one used above.
        assertEquals(0, cr.delete(DownloadedMapsProvider.getContentUri(), null, null));
        assertEquals("Paris;", names(DownloadedMapsProvider.getContentUri()));
    }
}
