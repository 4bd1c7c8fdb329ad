/*
 * Exposes the downloaded-maps table to other components as a content provider. Its URIs use an
 * authority built from the application id. The matcher sends the bare path to the whole table and
 * a numeric suffix to one MAP_ID. onCreate must run first, because every operation goes through
 * the open helper it creates.
 */
package com.elbedor.android.lib.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;

public class DownloadedMapsProvider extends ContentProvider {
	private static UriMatcher _sURIMatcher;
	private static final String BASE_PATH = "downloadedMaps";

	/**
	 * Built once, lazily, under the class lock so that concurrent first callers share one
	 * instance; the # pattern matches only a segment of digits, so any other segment falls to
	 * NO_MATCH.
	 */
	public static synchronized UriMatcher getUriMatcher() {
		if (_sURIMatcher == null) {
			_sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			_sURIMatcher.addURI(getAuthority(), BASE_PATH, DOWNLOADEDMAPS);
			_sURIMatcher.addURI(getAuthority(), BASE_PATH + "/#", DOWNLOADEDMAP_ID);
		}
		return _sURIMatcher;
	}

	public static String getAuthority() {
		return CityMaps2GoApplication.get().getApplicationId() + ".DownloadedMapsProvider";
	}

	public static Uri getContentUri() {
		String resToParse = "content://" + getAuthority() + "/"
				+ BASE_PATH;
		Logger.d("DownloadedMapsProvider.getContentUri", "returning uri parsed from " + resToParse);
		return Uri.parse(resToParse);
	}

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/downloadedMap";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/downloadedMap";

	public DownloadedMapsDatabase mapDb;

	public static final int DOWNLOADEDMAPS = 100;
	public static final int DOWNLOADEDMAP_ID = 110;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logger.v("DownloadedMapsProvider.delete", "deleting");
		SQLiteDatabase db = mapDb.getWritableDatabase();
		int rowsDeleted = 0;
		// Rows are chosen by comparing MAP_ID with the URI's last path segment, which is bound as
		// an argument rather than joined into the SQL.
		String id = uri.getLastPathSegment();

		// a missing id matches no row
		rowsDeleted = id == null ? 0 : db.delete(DownloadedMapsDescriptor.Maps2Go.NAME,
				DownloadedMapsDescriptor.Maps2Go.Cols.COL_ID + "=?", new String[] { id });

		// Observers of this URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logger.v("DownloadedMapsProvider.insert", "inserting");
		SQLiteDatabase db = mapDb.getWritableDatabase();

		// Returns -1 on failure; nothing is then notified and null is returned. The item URI ends
		// in the MAP_ID, which the single-map query and delete filter on.
		long rowId = db.insert(DownloadedMapsDescriptor.Maps2Go.NAME, null, values);
		if (rowId == -1) {
			return null;
		}

		// Notifies on the collection URI, so cursors registered on it can requery.
		getContext().getContentResolver().notifyChange(getContentUri(), null);

		return Uri.withAppendedPath(getContentUri(), values.getAsString(DownloadedMapsDescriptor.Maps2Go.Cols.COL_ID));
	}

	@Override
	public boolean onCreate() {
		mapDb = new DownloadedMapsDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		queryBuilder.setTables(DownloadedMapsDescriptor.Maps2Go.NAME);
		Logger.v("DownloadedMapsProvider.query", "uri:" + uri);
		int uriType = getUriMatcher().match(uri);
		switch (uriType) {
		case DOWNLOADEDMAP_ID:
			Logger.d("DownloadedMapsProvider.query", "type:downloaded_mapid");
			// SQLiteQueryBuilder ANDs this with any caller selection; the matcher has already made
			// sure the segment is numeric.
			queryBuilder.appendWhere(DownloadedMapsDescriptor.Maps2Go.Cols.COL_ID + "="
					+ uri.getLastPathSegment());
			break;
		case DOWNLOADEDMAPS:
			String longi = uri.getQueryParameter("longitude");
			String lat = uri.getQueryParameter("latitude");
			// Example: latitude 48.1 and longitude 11.5 match a row with COORD1 at 48.2, 11.4 and
			// COORD2 at 48.0, 11.7, since 48.0 ≤ 48.1 ≤ 48.2 and 11.4 ≤ 11.5 ≤ 11.7. Without both
			// parameters every row is returned, subject only to the caller's selection.
			if (longi != null && lat != null) {
				// coordinates are quoted as literals; the DOUBLE columns convert them for comparison
				queryBuilder.appendWhereEscapeString(lat);
				queryBuilder.appendWhere(" BETWEEN COORD2_LATITUDE AND COORD1_LATITUDE");
				queryBuilder.appendWhere(" AND ");
				queryBuilder.appendWhereEscapeString(longi);
				queryBuilder.appendWhere(" BETWEEN COORD1_LONGITUDE AND COORD2_LONGITUDE ");
			}
			Logger.d("DownloadedMapsProvider.query", "no filter");
			break;
		default:
			Logger.d("DownloadedMapsProvider.query", "unknown uri");
			throw new IllegalArgumentException("Unknown URI");
		}
		
		Logger.d("DownloadedMapsProvider.query", "querying");
		Cursor c = queryBuilder.query(mapDb.getReadableDatabase(),
				projection, selection, selectionArgs, null, null, sortOrder);
		
		Logger.d("DownloadedMapsProvider.query", "query done");
		
		// Registers the cursor against the query URI, so a later notifyChange on that URI, such as
		// one from insert or delete, reaches its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Give callers direct database access that bypasses the URI matching and change notifications
	 * above.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return mapDb.getReadableDatabase();
	}

	public SQLiteDatabase getWriteableDatabase() {
		return mapDb.getWritableDatabase();
	}

}
