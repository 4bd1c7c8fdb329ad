/*
 * Creates the schema of the local data database at version 1. Table storedentry holds bookmark and
 * pin flags, a location, a map id and a unique id per entry. Table userpin holds a name,
 * searchtextnorm text, a location and the same flags.
 */
package com.elbedor.android.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local data store of older installs: stored entries (bookmarks) and user pins.
 */
public class LocalDataDbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "localdata.sqlite";
    private static final int DB_VERSION = 1;

    public LocalDataDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps onCreate from failing when the tables are already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS storedentry (_id INTEGER PRIMARY KEY, elbedor_id INTEGER, bookmarked INTEGER, "
                + "pinned INTEGER, latitude REAL, longitude REAL, mapid INTEGER, unique_id INTEGER, ulmobjecttype INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userpin (_id INTEGER PRIMARY KEY, MM_OBJECT_ID INTEGER, object_name TEXT, "
                + "searchtextnorm TEXT, latitude REAL, longitude REAL, bookmarked INTEGER, pinned INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
