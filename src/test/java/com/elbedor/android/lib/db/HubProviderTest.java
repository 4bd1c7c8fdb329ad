/*
 * Drives HubProvider through the ContentResolver for each table: tags, messages, usage events,
 * event attributes and user features. The tests check which URIs accept insert, update, query and
 * delete, the counts these return, and that an unknown path gives null. A separate test writes a
 * version-1 hub.sqlite by hand and lets a fresh provider open it. That test checks how the upgrade
 * carries old columns into new ones and which tables exist afterwards.
 */
package com.elbedor.android.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.hub.entities.HubUserFeature;
import com.elbedor.android.lib.hub.entities.HubUserMessage;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HubProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Passes no projection or sort order and closes the cursor once the count is read. With no
     * args, as in count(uri, null), the selection is null and every row is counted.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = cr.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void storesTagsMessagesEventsAndFeaturesThroughTheirUris() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CityMaps2GoApplication);
        // Twenty-one type-2 tag rows exist before this test inserts anything, so they come with
        // the database itself.
        assertEquals(21, count(HubDescriptor.Tag.CONTENT_URI, "type=?", "2"));

        HubUserMessage msg = new Gson().fromJson("{\"messageId\":7,\"type\":1,\"title_en\":\"Vienna by night\",\"tagIds\":[3]}", HubUserMessage.class);
        // The message is parsed with a plain Gson and turned into row values by getContentValues.
        // The insert answers the per-message URI that the rest of the block updates and reads.
        Uri msgUri = cr.insert(HubDescriptor.Message.CONTENT_URI, msg.getContentValues(false, false));
        ContentValues liked = new ContentValues();
        liked.put("liked", 1);
        assertEquals(1, cr.update(msgUri, liked, null, null));
        try (Cursor c = cr.query(msgUri, null, null, null, null)) {
            c.moveToFirst();
            HubUserMessage read = new HubUserMessage(c);
            assertEquals("Vienna by night", read.getTitle_en());
            // Tag ids stored with the message come back as a list of Long, and the liked flag
            // written by the update above is read back as true.
            assertEquals(Long.valueOf(3), read.getTagIds().get(0));
            assertTrue(read.getLiked());
        }
        // Deleting through a message URI is expected to return -1, unlike the event URI below,
        // which returns 1.
        assertEquals(-1, cr.delete(msgUri, null, null));

        ContentValues event = new ContentValues();
        event.put("uuid", "u-1");
        event.put("eventName", "Save");
        event.put("eventTime", 1L);
        event.put("appPackageName", "p");
        event.put("appVersionCode", 50);
        event.put("createDate", 1L);
        event.put("modifyDate", 1L);
        event.put("syncDate", 0L);
        // Every column is supplied, with syncDate 0 below modifyDate 1, so the row looks like an
        // unsynced local change.
        Uri eventUri = cr.insert(HubDescriptor.UserUsageEvent.CONTENT_URI, event);
        assertEquals(1, count(HubDescriptor.UserUsageEvent.CONTENT_URI, "eventName=?", "Save"));
        assertEquals(1, cr.delete(eventUri, null, null));
        assertEquals(0, count(HubDescriptor.UserUsageEvent.CONTENT_URI, null));

        ContentValues attr = new ContentValues();
        attr.put("eventUuid", "u-1");
        attr.put("attrName", "list");
        attr.put("attrValue", "a");
        attr.put("createDate", 1L);
        attr.put("modifyDate", 1L);
        attr.put("syncDate", 0L);
        // The attribute names event uuid u-1, which was already deleted above, so the provider
        // accepts an attribute whose event no longer exists.
        Uri attrUri = cr.insert(HubDescriptor.UserUsageEventAttribute.CONTENT_URI, attr);
        // The same values are reused with only attrValue changed. The single-row URI combined with
        // a selection still filters, and the count of 1 confirms the new value was stored.
        attr.put("attrValue", "b");
        assertEquals(1, cr.update(attrUri, attr, null, null));
        assertEquals(1, count(attrUri, "attrValue=?", "b"));

        Uri unknown = Uri.parse("content://" + HubDescriptor.getAuthority() + "/nothing");
        // An unmatched path makes query and insert return null rather than throw.
        assertNull(cr.query(unknown, null, null, null, null));
        assertNull(cr.insert(unknown, event));
    }

    @Test
    public void updateOnFeatureCollectionUsesOnlyTheSelection() {
        Uri uri = cr.insert(HubDescriptor.Feature.CONTENT_URI, new HubUserFeature("pro", 1L).getContentValues(false, false));
        assertTrue(ContentUris.parseId(uri) > 0);
        ContentValues cv = new HubUserFeature("pro", 2L).getContentValues(true, false);
        assertEquals(1, cr.update(HubDescriptor.Feature.CONTENT_URI, cv, "key=?", new String[]{"pro"}));
        assertEquals(1, count(HubDescriptor.Feature.CONTENT_URI, "numberValue=?", "2"));
    }

    @Test
    public void upgradesAVersionOneDatabase() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("hub.sqlite");
        // Removing the file makes openOrCreateDatabase start from an empty database, so only the
        // version-1 schema below exists.
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // In this schema events and attributes have no modifyDate, and mapObject keeps poiId
        // instead of uniqueId. The upgrade has to fill both.
        old.execSQL("CREATE TABLE userusageEvent (_id INTEGER PRIMARY KEY, uuid TEXT NOT NULL, eventName TEXT NOT NULL, eventTime INTEGER NOT NULL, appPackageName TEXT NOT NULL, appVersionCode INTEGER NOT NULL, createDate INTEGER NOT NULL, syncDate INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE userusageEventAttribute (_id INTEGER PRIMARY KEY, eventUuid TEXT NOT NULL, attrName TEXT NOT NULL, attrValue TEXT NOT NULL, createDate INTEGER NOT NULL, syncDate INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE mapObject (_id INTEGER PRIMARY KEY, hubId INTEGER, poiId INTEGER, addressId INTEGER, wikiId INTEGER, name TEXT, latitude REAL, longitude REAL, saved INTEGER, deleted INTEGER NOT NULL, createDate INTEGER NOT NULL, modifyDate INTEGER NOT NULL, syncDate INTEGER NOT NULL)");
        old.execSQL("INSERT INTO userusageEvent VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{1, "u", "Save", 5, "p", 40, 7, 3});
        // The first row carries poiId 4711 and the second has poiId 0, so the two rows follow
        // different paths in the upgrade.
        old.execSQL("INSERT INTO mapObject VALUES (?, NULL, ?, 0, 0, ?, ?, ?, 1, 0, 1, 2, 0)", new Object[]{1, 4711, "Museum", 48.2, 16.3});
        old.execSQL("INSERT INTO mapObject VALUES (?, NULL, 0, 0, 0, ?, ?, ?, 1, 0, 1, 2, 0)", new Object[]{2, "My pin", 48.1, 16.4});
        // Stamping version 1 makes the provider's open run its upgrade from that version rather
        // than a fresh create.
        old.setVersion(1);
        old.close();

        // A newly created provider opens the hand-made file now, after it is closed, so the
        // upgrade runs against these rows.
        Robolectric.setupContentProvider(HubProvider.class, HubDescriptor.getAuthority());

        try (Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, null, null, null, "_id")) {
            c.moveToFirst();
            // poiId 4711 is expected in uniqueId with type 0, while the row without a poi id is
            // expected to get type 3.
            assertEquals(4711, c.getLong(c.getColumnIndex("uniqueId")));
            assertEquals(0, c.getInt(c.getColumnIndex("mabObjType")));
            c.moveToNext();
            assertEquals(3, c.getInt(c.getColumnIndex("mabObjType")));
        }
        try (Cursor c = cr.query(HubDescriptor.UserUsageEvent.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            // modifyDate takes the old createDate of 7, and syncDate is expected as the old value
            // times 1000 (3 becomes 3000).
            assertEquals(7, c.getLong(c.getColumnIndex("modifyDate")));
            assertEquals(3000, c.getLong(c.getColumnIndex("syncDate")));
        }
        // After the upgrade the tags are present, the message table exists but is empty, and no
        // user row has a null timezone.
        assertEquals(21, count(HubDescriptor.Tag.CONTENT_URI, null));
        assertEquals(0, count(HubDescriptor.Message.CONTENT_URI, null));
        assertEquals(0, count(HubDescriptor.User.CONTENT_URI, "timezone IS NULL"));
    }
}
