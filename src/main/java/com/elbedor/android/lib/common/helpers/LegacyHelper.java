/*
 * Migrations run against data from older installs. checkForNormalizedMaps walks the downloaded
 * maps still flagged unnormalized and flags those whose own database lacks the column the
 * normalize step needs. copyLocalDbToHubDb reads user pins and bookmarked places through the old
 * local content provider and persists them as saves, guarded by a preference flag so that it
 * completes once.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.db.LocalDataDescriptor;
import com.elbedor.android.lib.db.LocalDataProvider;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;

/**
 * One-off migrations of data left by older versions of the app.
 */
public final class LegacyHelper {

    private LegacyHelper() {
    }

    /**
     * A map whose database predates the wikipedia.normalized column cannot be normalized; it is
     * marked as done so the normalize task leaves it alone.
     */
    public static void checkForNormalizedMaps(Context context) {
        final MapProvider mapProvider = MapProvider.getInstance();
        // Only maps still flagged 0 are probed; those flagged here drop out of later runs.
        final Cursor c = mapProvider.getDownloadedMapsDb().rawQuery("SELECT MAP_ID FROM maps WHERE normalized = 0", null);
        try {
            while (c.moveToNext()) {
                final int mapId = c.getInt(0);
                SQLiteDatabase db = null;
                try {
                    db = mapProvider.getDownloadedMapDb(mapId);
                    final boolean normalizable = DbHelper.hasColumn(db, "wikipedia", "normalized");
                    // The map database is closed right after the probe and before the flag is
                    // written, and db is nulled so the finally block does not close it twice.
                    mapProvider.closeDownloadedMapDb(mapId, db);
                    db = null;
                    // Maps that have the column stay at 0 and are left for the normalize task.
                    if (!normalizable) mapProvider.setDownloadedMapNormalized(mapId, 1);
                } catch (NotAvailableException e) {
                    // A map whose database cannot be opened is skipped and keeps its flag, so it
                    // is probed again on the next call.
                    Logger.d("LegacyHelper.checkForNormalizedMaps", "map " + mapId + ": " + e);
                } finally {
                    // db is still set here only if the probe threw, so the database is closed in
                    // that case too.
                    if (db != null) mapProvider.closeDownloadedMapDb(mapId, db);
                }
            }
        } finally {
            c.close();
        }
    }

    /** Copies the user pins and bookmarked places of the old local store into the saves, once. */
    public static void copyLocalDbToHubDb(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is set only after both copies finish, so a run that fails midway starts over
        // from the beginning next time.
        if (prefs.getBoolean("localDbCopiedToHubDb", false)) return;
        final ContentResolver cr = context.getContentResolver();
        final Uri base = Uri.parse("content://" + LocalDataProvider.getAuthority());

        // Columns 0, 1 and 2 of DEFAULT_USERPIN_PROJECTION are read in that order as
        // createUserPin's string and two doubles.
        Cursor c = cr.query(Uri.withAppendedPath(base, "userpin"), LocalDataDescriptor.DEFAULT_USERPIN_PROJECTION, null, null, null);
        // query can return null, e.g. when the provider is not there; this part is then skipped.
        if (c != null) {
            while (c.moveToNext()) {
                MapObjectFactory.createUserPin(c.getString(0), c.getDouble(1), c.getDouble(2)).persist(cr, false);
            }
            c.close();
        }

        // Reads map id and unique id of the rows whose bookmarked column equals 1.
        c = cr.query(Uri.withAppendedPath(base, "storedentry"), new String[]{LocalDataDescriptor.StoredEntry.STOREDENTRY_MAPID,
                LocalDataDescriptor.StoredEntry.STOREDENTRY_UNIQUE_ID}, LocalDataDescriptor.StoredEntry.STOREDENTRY_BOOKMARKED + "=?", new String[]{"1"}, null);
        if (c != null) {
            while (c.moveToNext()) {
                final MapObject place = PoiProvider.getInstance(context).getMapObjectByUniqueId(c.getInt(0), c.getLong(1));
                // A place that is no longer found, or cannot be persisted, is left out without
                // notice.
                if (place != null && place.isPersistable()) {
                    place.setSaved(true);
                    place.persist(cr, false);
                }
            }
            c.close();
        }
        prefs.edit().putBoolean("localDbCopiedToHubDb", true).apply();
    }
}
