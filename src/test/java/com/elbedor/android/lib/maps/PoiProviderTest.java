/*
 * Checks PoiProvider lookups on a Vienna map that TestMaps writes with three places. A place is
 * found by its article file name and by its unique id, places are ordered with PoiComparator, and
 * a catalogue map that is not downloaded yields nothing.
 */
package com.elbedor.android.lib.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elbedor.android.lib.model.mapobject.MapObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiProviderTest {

    @Test
    public void findsPlacesOfTheMapByArticleFileAndByIdSortedByRelevanceOrName() throws Exception {
        TestMaps.install("original", 0,
                TestMaps.poi(1, "Stephansdom", 48.2085, 16.3731, 3f, "St. Stephen's Cathedral"),
                TestMaps.poi(2, "Prater", 48.2166, 16.3958, 5f),
                TestMaps.poi(3, "Albertina", 48.2046, 16.3684, 4f));
        final PoiProvider poiProvider = PoiProvider.getInstance();
        // Place 1 is found through its tag, with spaces written as underscores and .html added;
        // Prater has no tag and is found by its name.
        assertEquals(1, poiProvider.getPoiByFilename(TestMaps.VIENNA, "St._Stephen's_Cathedral.html").getUniqueId());
        assertEquals(2, poiProvider.getPoiByFilename(TestMaps.VIENNA, "Prater.html").getUniqueId());
        assertNull(poiProvider.getPoiByFilename(TestMaps.VIENNA, "Nowhere.html"));
        // Only ids 1 to 3 exist in the index, so id 4 gives null.
        assertNull(poiProvider.getMapObjectByUniqueId(TestMaps.VIENNA, 4));

        final List<MapObject> places = new ArrayList<>();
        for (long id = 1; id <= 3; id++) places.add(poiProvider.getMapObjectByUniqueId(TestMaps.VIENNA, id));
        Collections.sort(places, new PoiComparator(PoiProvider.SortBy.RELEVANCE));
        // Relevance orders by descending wikiScore: Prater 5, Albertina 4, Stephansdom 3.
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(places));
        Collections.sort(places, new PoiComparator(PoiProvider.SortBy.NAME));
        // Name orders alphabetically: Albertina, Prater, Stephansdom.
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(places));
    }

    @Test
    public void aMapThatIsNotDownloadedGetsNoIndexOfTheOpenMap() throws Exception {
        TestMaps.install("original", 0, TestMaps.poi(1, "Stephansdom", 48.2085, 16.3731, 3f));
        final PoiProvider poiProvider = PoiProvider.getInstance();
        assertEquals(1, poiProvider.getMapObjectByUniqueId(TestMaps.VIENNA, 1).getUniqueId());
        // TestMaps writes an empty .bidx index beside the map, and that is enough for this lookup
        // to return an index.
        assertNotNull(poiProvider.getAlgoliaBoundaryIndex(TestMaps.VIENNA));
        // Paris (9) is in the catalogue but not downloaded.
        assertNull(poiProvider.getMapObjectByUniqueId(9, 1));
        assertNull(poiProvider.getAlgoliaBoundaryIndex(9));
    }

    /**
     * Turns the places into their unique ids in list order, so orders can be compared as plain
     * numbers.
     */
    private static List<Long> ids(List<MapObject> places) {
        final List<Long> ids = new ArrayList<>();
        for (MapObject place : places) ids.add(place.getUniqueId());
        return ids;
    }
}
