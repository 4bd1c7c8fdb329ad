/*
 * Exposes the local storedentry and userpin SQLite tables read-only through a content provider.
 * Callers address the tables by URIs under an authority made of the app package name plus
 * ".localdata", and a lazily built matcher maps these URIs to integer codes. query picks the table
 * from that code and passes the caller's projection, selection and sort order straight to
 * SQLiteQueryBuilder. insert, update and delete each match the URI and open the writable database,
 * then throw IllegalArgumentException for every URI.
 */
package com.elbedor.android.lib.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elbedor.android.lib.CityMaps2GoApplication;

public class LocalDataProvider extends ContentProvider {

    /**
     * Matches one quoted run of digits, which may be empty, and captures the digits.
     */
    public static final String UNIQUEID_REGEX = "\"(\\d*)\"";
    /**
     * Matches a bracketed, comma-separated list of such ids: ["12","34"], [] and ["12",] all
     * match.
     */
    public static final String LIST_OF_UNIQUEID_REGEX = "\\[(" + UNIQUEID_REGEX + ",)*(" + UNIQUEID_REGEX + ")?\\]";
    /**
     * Matches a bracketed list of one or more id lists, for example [["1"],[]].
     */
    public static final String LIST_OF_LIST_OF_UNIQUEID_REGEX = "\\[(" + LIST_OF_UNIQUEID_REGEX + ",)*" + LIST_OF_UNIQUEID_REGEX + "\\]";
    public static final String URL_CONVERT_ULMONIDS_TO_UNIQUEIDS = "http://hub.example/getidandroid.php";
    /**
     * The codes only need to be distinct; URIs that match none of them get UriMatcher.NO_MATCH.
     */
    private static final int STOREDENTRY = 100;
    private static final int STOREDENTRY_ID = 110;
    private static final int USERPIN = 200;
    private static final int USERPIN_ID = 201;
    /**
     * Built on the first getUriMatcher call and reused afterwards.
     */
    private static UriMatcher _sURIMatcher;
    private LocalDataDbOpenHelper dbHelper;


    /**
     * The "#" pattern matches a numeric path segment, so userpin/5 maps to USERPIN_ID and
     * storedentry/5 maps to STOREDENTRY_ID.
     */
    public static UriMatcher getUriMatcher() {
        if (_sURIMatcher == null) {
            _sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            _sURIMatcher.addURI(getAuthority(), "storedentry", STOREDENTRY);
            _sURIMatcher.addURI(getAuthority(), "storedentry/#", STOREDENTRY_ID);
            _sURIMatcher.addURI(getAuthority(), "userpin", USERPIN);
            _sURIMatcher.addURI(getAuthority(), "userpin/#", USERPIN_ID);
        }
        return _sURIMatcher;
    }

    public static String getAuthority() {
        return CityMaps2GoApplication.get().getAppPackageName() + ".localdata";
    }

    // no URI supports deletion
    @Override
    public synchronized int delete(Uri uri, String where, String[] whereArgs) {
        getUriMatcher().match(uri);
        dbHelper.getWritableDatabase();

        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI; no MIME types are declared.
        return null;
    }

    // no URI supports insertion
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        getUriMatcher().match(uri);
        dbHelper.getWritableDatabase();

        throw new IllegalArgumentException("Invalid uri: " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database itself is opened on the first getReadableDatabase
        // or getWritableDatabase call.
        dbHelper = new LocalDataDbOpenHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        SQLiteDatabase mDb = dbHelper.getReadableDatabase();

        String groupBy = null;
        String having = null;


        // Only STOREDENTRY selects storedentry; every other code, including STOREDENTRY_ID and
        // NO_MATCH, selects userpin before the switch decides whether to run the query.
        qb.setTables(getUriMatcher().match(uri) == STOREDENTRY ? "storedentry" : "userpin");
        switch (getUriMatcher().match(uri)) {
            case STOREDENTRY:
            case USERPIN:
            // A USERPIN_ID query runs over the whole userpin table with only the caller's
            // selection; the id segment of the URI is not added to it.
            case USERPIN_ID:
                return qb.query(mDb, projection, selection, selectionArgs, groupBy, having, sortOrder);

            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
    }

    // no URI supports updates
    @Override
    public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        getUriMatcher().match(uri);
        dbHelper.getWritableDatabase();

        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
}
