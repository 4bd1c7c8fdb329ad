/*
 * Checks MapObjectFactory: which object class it builds from a hub record, that stored and
 * parcelled objects come back as their class, and how opening hours held in a record's meta field
 * are read. Records are parsed from JSON with a Gson that reads only @Expose fields and are built
 * against the app's content resolver.
 */
package com.elbedor.android.lib.model.mapobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Parcel;

import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.model.online.OpeningHours;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapObjectFactoryTest {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private MapObject fromHub(String typeJson) {
        // Every record has id 9, a name and a position; typeJson is spliced in after them, so it
        // is either empty or starts with a comma.
        HubMapObject h = GSON.fromJson("{\"uniqueId\":9,\"name\":\"Cafe Central\",\"latitude\":48.21,\"longitude\":16.36" + typeJson + "}", HubMapObject.class);
        return MapObjectFactory.createFromHubMapObject(h, cr);
    }

    @Test
    public void buildsTheObjectForEachHubType() {
        // objType picks the class: 0 gives public, 3 private and 4 address. Without objType,
        // publish true gives public and the default is private; an unknown type such as 99, or a
        // record without a position, gives null.
        assertTrue(fromHub(",\"objType\":0") instanceof PublicPersistableMapObject);
        assertTrue(fromHub(",\"objType\":3") instanceof PrivatePersistableMapObject);
        assertTrue(fromHub(",\"objType\":4") instanceof AddressMapObject);
        assertTrue(fromHub(",\"publish\":true") instanceof PublicPersistableMapObject);
        assertTrue(fromHub("") instanceof PrivatePersistableMapObject);
        assertNull(fromHub(",\"objType\":99"));
        assertNull(MapObjectFactory.createFromHubMapObject(GSON.fromJson("{\"name\":\"no position\"}", HubMapObject.class), cr));
    }

    @Test
    public void storedAndParcelledObjectsComeBackAsTheirType() {
        MapObject pub = fromHub(",\"objType\":0,\"modelVersion\":3,\"categoryIds\":[\"4d4b7105d754a06374d81259\"]");
        // Stored through the content resolver, then rebuilt by the factory from the first row.
        pub.persist(cr, false);
        try (Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            MapObject read = MapObjectFactory.createFromCursor(c);
            assertEquals(9, read.getUniqueId());
            assertEquals(Integer.valueOf(3), read.getModelVersion());
            // The stored category id resolves to the localized name "Food".
            assertEquals("Food", read.getPrimaryCategory().getLocalizedName());
        }
        Parcel p = Parcel.obtain();
        // Written by an address object but read back through the public class's CREATOR, which
        // still has to return an AddressMapObject with its name and category "15".
        MapObjectFactory.createAddressMapObject("Ring 1", 48.2, 16.37).writeToParcel(p, 0);
        p.setDataPosition(0);
        MapObject address = PublicPersistableMapObject.CREATOR.createFromParcel(p);
        assertTrue(address instanceof AddressMapObject);
        assertEquals("Ring 1", address.getName());
        assertEquals("15", address.getPrimaryCategory().getCategoryIdString());
    }

    @Test
    public void parsesOpeningHoursOfAPlace() {
        // meta is a JSON string whose OPENING_HOURS value is itself a JSON string, hence the
        // nested escaping; day 1 is open from 450 to 1320 and day 6 from 0 to 1440.
        HubMapObject h = GSON.fromJson("{\"uniqueId\":9,\"name\":\"Cafe Central\",\"latitude\":48.21,\"longitude\":16.36,\"objType\":0,"
                + "\"meta\":\"{\\\"OPENING_HOURS\\\":\\\"{\\\\\\\"days\\\\\\\":[{\\\\\\\"day\\\\\\\":1,\\\\\\\"open\\\\\\\":[{\\\\\\\"from\\\\\\\":450,\\\\\\\"to\\\\\\\":1320}]},"
                + "{\\\\\\\"day\\\\\\\":6,\\\\\\\"open\\\\\\\":[{\\\\\\\"from\\\\\\\":0,\\\\\\\"to\\\\\\\":1440}]}]}\\\"}\"}", HubMapObject.class);
        // Parses the meta string into the record before the object is built from it.
        h.parseMeta(new Gson());
        OpeningHours hours = MapObjectFactory.createFromHubMapObject(h, cr).getComplexOpeningHours();
        assertEquals(2, hours.getDays().size());
        OpeningHours.OpeningHoursPerDay monday = hours.getDays().get(0).getOpen().get(0);
        // Times are minutes of the day: 450 is 7 h 30 min, giving "07:30", and 1320 is 22 h,
        // giving "22:00".
        assertEquals("07:30", monday.getReadableHourFrom());
        assertEquals("22:00", monday.getReadableHourTo());
        // 0 to 1440 spans the whole day, so day 6 counts as open twenty-four hours.
        assertTrue(hours.getDays().get(1).getOpen().get(0).isTwentyFourHours());
    }
}
