/*
 * Exercises HubDb's helpers for saved places, working through the hub content provider. setUp
 * initialises MapProvider and registers downloaded map 7, whose box covers central Vienna. A place
 * inside that box is therefore grouped under key 7, while a place outside every map lands under
 * key -1. Places are built with MapObjectFactory, marked saved and written with persist. The test
 * then reads them back per map, by local id, and, after unsaving one, as the list of saves.
 */
package com.elbedor.android.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.hub.entities.HubUserFeature;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HubDbTest {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        MapProvider.init(RuntimeEnvironment.getApplication());
        ContentValues vienna = new ContentValues();
        vienna.put("MAP_ID", 7);
        vienna.put("COORD1_LATITUDE", 48.3);
        vienna.put("COORD1_LONGITUDE", 16.2);
        vienna.put("COORD2_LATITUDE", 48.1);
        vienna.put("COORD2_LONGITUDE", 16.5);
        cr.insert(DownloadedMapsProvider.getContentUri(), vienna);
    }

    /**
     * The saved flag must be set before persist so that the written row counts as a save. The same
     * object is returned so that callers can read its local id afterwards.
     */
    private MapObject save(MapObject mo) {
        mo.setSaved(true);
        mo.persist(cr, false);
        return mo;
    }

    @Test
    public void savedPlacesAreFoundPerMapAndByLocalIdUntilUnsaved() {
        MapObject museum = save(MapObjectFactory.createFromHubMapObject(GSON.fromJson(
                "{\"uniqueId\":4711,\"name\":\"Albertina\",\"latitude\":48.2045,\"longitude\":16.3682,\"objType\":0,\"categoryId\":90101}",
                HubMapObject.class), cr));
        // The pin lies at latitude 43.55, outside map 7's range of 48.1 to 48.3, so
        // loadSavesPerMap is expected to file it under -1.
        MapObject pin = save(MapObjectFactory.createUserPin("Beach house", 43.55, 7.01));

        Map<Integer, List<MapObject>> perMap = HubDb.loadSavesPerMap(cr, false);
        assertEquals(4711, perMap.get(7).get(0).getUniqueId());
        assertEquals("Beach house", perMap.get(-1).get(0).getName());
        assertEquals("Albertina", HubDb.queryMapObjectByLocalId(cr, museum.getLocalId()).getName());

        // After a local persist the row's syncDate is expected to be below its modifyDate, which
        // is how a changed-but-unsynced row is recognised.
        try (Cursor c = cr.query(HubDescriptor.MapObject.getContentUriForId(museum.getLocalId()), null, null, null, null)) {
            c.moveToFirst();
            assertTrue(c.getLong(c.getColumnIndex("syncDate")) < c.getLong(c.getColumnIndex("modifyDate")));
        }

        // Unsaving is written the same way as saving. querySaves then returns only the pin, so a
        // row with saved cleared drops out of the saves.
        museum.setSaved(false);
        museum.persist(cr, false);
        List<MapObject> saves = HubDb.querySaves(cr, false);
        assertEquals(1, saves.size());
        assertEquals(pin.getLocalId(), saves.get(0).getLocalId());
    }
}
