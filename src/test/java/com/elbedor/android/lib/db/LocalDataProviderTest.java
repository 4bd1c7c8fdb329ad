/*
 * Checks that LocalDataProvider answers queries over the local-data database but refuses writes. A
 * row written straight through LocalDataDbOpenHelper is visible through the userpin path, the
 * storedentry path returns an empty cursor, and an insert throws IllegalArgumentException.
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
public class LocalDataProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void answersQueriesFromItsTables() {
        // The row goes in through the open helper, bypassing the provider, because the provider
        // itself takes no inserts. The provider must therefore read the same database file.
        new LocalDataDbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO userpin (object_name, latitude, longitude) VALUES (?, ?, ?)", new Object[]{"Hotel", 48.2, 16.3});
        Uri base = Uri.parse("content://" + LocalDataProvider.getAuthority());

        try (Cursor c = cr.query(Uri.withAppendedPath(base, "userpin"), LocalDataDescriptor.DEFAULT_USERPIN_PROJECTION, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            // Column 0 of the default userpin projection is expected to hold the pin's name.
            assertEquals("Hotel", c.getString(0));
        }
        try (Cursor c = cr.query(Uri.withAppendedPath(base, "storedentry"), LocalDataDescriptor.DEFAULT_STOREDENTRY_PROJECTION, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * The expected exception is the whole assertion: if insert returns normally, the test fails.
     */
    @Test(expected = IllegalArgumentException.class)
    public void refusesWrites() {
        cr.insert(Uri.parse("content://" + LocalDataProvider.getAuthority() + "/userpin"), new ContentValues());
    }
}
