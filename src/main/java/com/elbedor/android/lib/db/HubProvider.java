/*
 * Exposes one SQLite database through a ContentProvider, mapping each URI matched by
 * HubDescriptor.URI_MATCHER to a table and, for item URIs, to one row by its _id. Every query,
 * insert, update and delete runs inside doDbWorkWithRetryOnLock, which re-runs the work when the
 * database reports it is locked. The writable handle opened in onCreate is shared by all
 * operations. After a successful write, observers of the URI are notified, and for inserts and
 * updates the notification asks for a network sync when a row's syncDate is older than its
 * modifyDate.
 */
package com.elbedor.android.lib.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.elbedor.android.lib.Logger;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class HubProvider extends ContentProvider {

    /**
     * Kept only to open hubDb in onCreate; all later work goes through hubDb.
     */
    private HubDbOpenHelper dbOpenHelper;
    /**
     * Single writable handle shared by every operation; write-ahead logging is turned on in
     * onCreate so reads can proceed while a write is in progress.
     */
    private SQLiteDatabase hubDb;

    /**
     * Redeclares call() to throw only SQLException, which is unchecked, so the anonymous work
     * blocks below can be run without handling a checked Exception.
     */
    private static interface DbWorkCallable<V> extends Callable<V> {
        public V call() throws SQLException;
    }

    /**
     * Runs the work up to 5 times, retrying only on SQLiteDatabaseLockedException; any other
     * exception propagates on the first try. The work must be safe to repeat, since a locked
     * attempt is simply run again from the start.
     */
    private <T> T doDbWorkWithRetryOnLock(final DbWorkCallable<? extends T> code) {
        SQLiteDatabaseLockedException lastEx = null;
        for (int tryCount = 0; tryCount < 5; tryCount++) {
            // No delay before the first attempt; tries 1 to 4 wait 2^n * 20 ms, i.e. 40, 80, 160
            // and 320 ms, about 600 ms in total before giving up.
            if (tryCount > 0) {
                // exponential backoff before retrying on a locked database
                try {
                    Thread.sleep((long) Math.pow(2, tryCount) * 20);
                } catch (InterruptedException e) {
                    /* ignore */
                }
            }
            try {
                return code.call();
            } catch (SQLiteDatabaseLockedException  e) {
                lastEx = e;
            }
        }
        // Reached only when all 5 attempts hit a lock, so the last lock exception is rethrown to
        // the caller.
        throw lastEx;
    }

    @Override
    public boolean onCreate() {
    	
        dbOpenHelper = new HubDbOpenHelper(getContext());
        hubDb = dbOpenHelper.getWritableDatabase();
        // Enabling WAL on the shared handle must come after it is opened and before any query or
        // write uses it.
        hubDb.enableWriteAheadLogging();

        return false;
    }

    @Override
    public String getType(Uri uri) {
    	
        // An unmatched URI throws here, whereas query returns null and the write methods return -1
        // or null for the same case.
        switch (HubDescriptor.URI_MATCHER.match(uri)) {
	        case HubDescriptor.UserUsageEvent.PATH_TOKEN: return HubDescriptor.UserUsageEvent.CONTENT_TYPE_DIR;
	        case HubDescriptor.UserUsageEvent.PATH_FOR_ID_TOKEN: return HubDescriptor.UserUsageEvent.CONTENT_TYPE_ITEM;
	        case HubDescriptor.UserUsageEventAttribute.PATH_TOKEN: return HubDescriptor.UserUsageEventAttribute.CONTENT_TYPE_DIR;
	        case HubDescriptor.UserUsageEventAttribute.PATH_FOR_ID_TOKEN: return HubDescriptor.UserUsageEventAttribute.CONTENT_TYPE_ITEM;
	        case HubDescriptor.MapObject.PATH_FOR_ID_TOKEN: return HubDescriptor.MapObject.CONTENT_TYPE_ITEM;
	        case HubDescriptor.MapObject.PATH_TOKEN: return HubDescriptor.MapObject.CONTENT_TYPE_DIR;
	        case HubDescriptor.User.PATH_TOKEN: return HubDescriptor.User.CONTENT_TYPE_DIR;
	        case HubDescriptor.User.PATH_FOR_ID_TOKEN: return HubDescriptor.User.CONTENT_TYPE_ITEM;
	        case HubDescriptor.Feature.PATH_TOKEN: return HubDescriptor.Feature.CONTENT_TYPE_DIR;
	        case HubDescriptor.Feature.PATH_FOR_ID_TOKEN: return HubDescriptor.Feature.CONTENT_TYPE_ITEM;
	        case HubDescriptor.Tag.PATH_TOKEN: return HubDescriptor.Tag.CONTENT_TYPE_DIR;
	        case HubDescriptor.Tag.PATH_FOR_ID_TOKEN: return HubDescriptor.Tag.CONTENT_TYPE_ITEM;
	        case HubDescriptor.Message.PATH_TOKEN: return HubDescriptor.Message.CONTENT_TYPE_DIR;
	        case HubDescriptor.Message.PATH_FOR_ID_TOKEN: return HubDescriptor.Message.CONTENT_TYPE_ITEM;
	        case HubDescriptor.Timestamp.PATH_TOKEN: return HubDescriptor.Timestamp.CONTENT_TYPE_DIR;
	        case HubDescriptor.Timestamp.PATH_FOR_ID_TOKEN: return HubDescriptor.Timestamp.CONTENT_TYPE_ITEM;
        default:
            throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

    	final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Directory URIs query the whole table; item URIs add "_id=<last path segment>", which the
        // builder ANDs with any caller selection.
        switch (HubDescriptor.URI_MATCHER.match(uri)) {
	        case HubDescriptor.UserUsageEvent.PATH_TOKEN: builder.setTables("userusageEvent"); break;
	        case HubDescriptor.UserUsageEvent.PATH_FOR_ID_TOKEN: builder.setTables("userusageEvent"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.UserUsageEventAttribute.PATH_TOKEN: builder.setTables("userusageEventAttribute"); break;
	        case HubDescriptor.UserUsageEventAttribute.PATH_FOR_ID_TOKEN: builder.setTables("userusageEventAttribute"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.MapObject.PATH_FOR_ID_TOKEN: builder.setTables("mapObject"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.MapObject.PATH_TOKEN: builder.setTables("mapObject"); break;
	        case HubDescriptor.User.PATH_TOKEN: builder.setTables("user"); break;
	        case HubDescriptor.User.PATH_FOR_ID_TOKEN: builder.setTables("user"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.Feature.PATH_TOKEN: builder.setTables("feature"); break;
	        case HubDescriptor.Feature.PATH_FOR_ID_TOKEN: builder.setTables("feature"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.Tag.PATH_TOKEN: builder.setTables("tag"); break;
	        case HubDescriptor.Tag.PATH_FOR_ID_TOKEN: builder.setTables("tag"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.Message.PATH_TOKEN: builder.setTables("message"); break;
	        case HubDescriptor.Message.PATH_FOR_ID_TOKEN: builder.setTables("message"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
	        case HubDescriptor.Timestamp.PATH_TOKEN: builder.setTables("timestamp"); break;
	        case HubDescriptor.Timestamp.PATH_FOR_ID_TOKEN: builder.setTables("timestamp"); builder.appendWhere("_id=" + uri.getLastPathSegment()); break;
        // Unmatched URIs yield no cursor rather than an exception.
        default: return null;
        }

        Logger.v("HubProvider.query()", 
        		"projection: " + Arrays.toString(projection) 
        		+ " selection: " + selection
        		+ " uri: " + uri.toString());

		final SQLiteDatabase db = hubDb;
        Cursor c = doDbWorkWithRetryOnLock(new DbWorkCallable<Cursor>() {

			@Override
			public Cursor call() throws SQLException {
				return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}
		});

        if (c != null) {
        	// Registers the cursor on the request URI so that notifyChange calls from the write
        	// methods below reach its observers.
        	c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int bulkInsert(final Uri uri, final @NonNull ContentValues[] values) {
    	
        final String table;
        final boolean avoidPushSync;
        // Only directory URIs are accepted; item URIs fall to the default and the method returns
        // -1. The two usage-event tables never request a push sync.
        switch (HubDescriptor.URI_MATCHER.match(uri)) {
        case HubDescriptor.UserUsageEvent.PATH_TOKEN: table = "userusageEvent"; avoidPushSync = true; break;
        case HubDescriptor.UserUsageEventAttribute.PATH_TOKEN: table = "userusageEventAttribute"; avoidPushSync = true; break;
        case HubDescriptor.MapObject.PATH_TOKEN: table = "mapObject"; avoidPushSync = false; break;
        case HubDescriptor.User.PATH_TOKEN: table = "user"; avoidPushSync = false; break;
        case HubDescriptor.Feature.PATH_TOKEN: table = "feature"; avoidPushSync = false; break;
        case HubDescriptor.Tag.PATH_TOKEN: table = "tag"; avoidPushSync = false; break;
        case HubDescriptor.Message.PATH_TOKEN: table = "message"; avoidPushSync = false; break;
        case HubDescriptor.Timestamp.PATH_TOKEN: table = "timestamp"; avoidPushSync = false; break;
    	default: table = null; avoidPushSync = false; break;
        }
        if (table == null) {
            return -1;
        }

		final SQLiteDatabase db = hubDb;
		// All rows go into one transaction: if any insertOrThrow fails, setTransactionSuccessful
		// is skipped, endTransaction rolls back every row, and the exception propagates. A lock
		// retry repeats the whole batch, and the counters start again from zero inside the work
		// block.
		Pair<Integer, Boolean> result = doDbWorkWithRetryOnLock(new DbWorkCallable<Pair<Integer, Boolean>>() {
			@Override
			public Pair<Integer, Boolean> call() throws SQLException {
	            int rowsInserted = 0;
	            boolean triggerSync = false;
	            db.beginTransaction();
	            try {
	                for (ContentValues cv : values) {
	                    db.insertOrThrow(table, null, cv);
	                    // The sync check stops once one row has asked for it. Missing dates count
	                    // as 0, so a row with modifyDate 1000 and no syncDate gives 0 < 1000 and
	                    // triggers sync, while a row with neither date gives 0 < 0 and does not.
	                    if (!avoidPushSync && !triggerSync) {
	                        Long dateValue = cv.getAsLong("syncDate");
	                        long syncDate = dateValue != null ? dateValue : 0;
	                        dateValue = cv.getAsLong("modifyDate");
	                        long modifyDate = dateValue != null ? dateValue : 0;
	                        triggerSync = syncDate < modifyDate;
	                    }
	                    rowsInserted++;
	                }
	                db.setTransactionSuccessful();
	            } finally {
	                db.endTransaction();
	            }

	            return new Pair<Integer, Boolean>(rowsInserted, triggerSync);
			}
		});
		
		int rowsInserted = result.first;
		boolean triggerSync = result.second;
        // An empty values array inserts nothing and returns 0 without notifying. The whole batch
        // is announced once, on the directory URI.
        if (rowsInserted > 0) {
            // The third argument asks the content resolver to sync to the network as well as
            // notify observers.
            getContext().getContentResolver().notifyChange(uri, null, triggerSync);

        	Logger.v("HubProvider.bulkInsert()", 
        			"rowsInserted: " + rowsInserted 
    				+ " uri: " + uri.toString()
    				+ (triggerSync ? " TRIGGERING SYNC!" : ""));	
        }

        return rowsInserted;
    }
    
    @Override
    public Uri insert(Uri uri, final ContentValues values) {

        final String table;
        final boolean avoidPushSync;
        // Same table mapping as bulkInsert: directory URIs only, with no sync requested for the
        // usage-event tables.
        switch (HubDescriptor.URI_MATCHER.match(uri)) {
        case HubDescriptor.UserUsageEvent.PATH_TOKEN: table = "userusageEvent"; avoidPushSync = true; break;
        case HubDescriptor.UserUsageEventAttribute.PATH_TOKEN: table = "userusageEventAttribute"; avoidPushSync = true; break;
        case HubDescriptor.MapObject.PATH_TOKEN: table = "mapObject"; avoidPushSync = false; break;
        case HubDescriptor.User.PATH_TOKEN: table = "user"; avoidPushSync = false; break;
        case HubDescriptor.Feature.PATH_TOKEN: table = "feature"; avoidPushSync = false; break;
        case HubDescriptor.Tag.PATH_TOKEN: table = "tag"; avoidPushSync = false; break;
        case HubDescriptor.Message.PATH_TOKEN: table = "message"; avoidPushSync = false; break;
        case HubDescriptor.Timestamp.PATH_TOKEN: table = "timestamp"; avoidPushSync = false; break;
    	default: table = null; avoidPushSync = false; break;
        }
        if (table == null) {
            return null;
        }

		final SQLiteDatabase db = hubDb;
        // insertOrThrow returns the new row id or throws; a lock is retried, but any other SQL
        // failure leaves this method through the exception.
        final long id = doDbWorkWithRetryOnLock(new DbWorkCallable<Long>() {

			@Override
			public Long call() throws SQLException {
				return db.insertOrThrow(table, null, values);
			}
		});
        
        Uri itemUri;
        if (id > 0) {
            boolean triggerSync;
            // Same rule as bulkInsert for a single row, e.g. syncDate 500 and modifyDate 900 gives
            // 500 < 900, so a sync is requested.
            if (avoidPushSync) {
            	triggerSync = false;
            } else {
                Long dateValue = values.getAsLong("syncDate");
                long syncDate = dateValue != null ? dateValue : 0;
                dateValue = values.getAsLong("modifyDate");
                long modifyDate = dateValue != null ? dateValue : 0;
                triggerSync = syncDate < modifyDate;
            }
            itemUri = ContentUris.withAppendedId(uri, id);
            // The notification goes to the new row's URI (the directory URI with the id appended),
            // not to the directory URI itself.
            getContext().getContentResolver().notifyChange(itemUri, null, triggerSync);
        	Logger.v("HubProvider.insert()", 
        			"new id: " + id 
        			+ " uri: " + uri.toString()
        			+ " values: " + values.toString()
        			+ (triggerSync ? " TRIGGERING SYNC!" : ""));	
        } else {
            // With no positive id, the caller gets the directory URI with id 0 and no notification
            // is sent.
            itemUri = ContentUris.withAppendedId(uri, 0);
        }

        return itemUri;
    }

	@Override
    public int update(Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		
        final String table;
        final String dbId;
        // Unlike the insert methods, both directory and item URIs are accepted here for every
        // table.
        switch (HubDescriptor.URI_MATCHER.match(uri)) {
        case HubDescriptor.UserUsageEvent.PATH_TOKEN: dbId = null; table = "userusageEvent"; break;
        case HubDescriptor.UserUsageEvent.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "userusageEvent"; break;
        case HubDescriptor.UserUsageEventAttribute.PATH_TOKEN: dbId = null; table = "userusageEventAttribute"; break;
        case HubDescriptor.UserUsageEventAttribute.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "userusageEventAttribute"; break;
        case HubDescriptor.MapObject.PATH_TOKEN: dbId = null; table = "mapObject"; break;
        case HubDescriptor.MapObject.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "mapObject"; break;
        case HubDescriptor.User.PATH_TOKEN: dbId = null; table = "user"; break;
        case HubDescriptor.User.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "user"; break;
        case HubDescriptor.Feature.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "feature"; break;
        case HubDescriptor.Feature.PATH_TOKEN: dbId = null; table = "feature"; break;
        case HubDescriptor.Tag.PATH_TOKEN: dbId = null; table = "tag"; break;
        case HubDescriptor.Tag.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "tag"; break;
        case HubDescriptor.Message.PATH_TOKEN: dbId = null; table = "message"; break;
        case HubDescriptor.Message.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "message"; break;
        case HubDescriptor.Timestamp.PATH_TOKEN: dbId = null; table = "timestamp"; break;
        case HubDescriptor.Timestamp.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "timestamp"; break;
    	default: dbId = null; table = null; break;
        }
        if (table == null) {
            return -1;
        }
        
		final SQLiteDatabase db = hubDb;
		int rowsUpdated = doDbWorkWithRetryOnLock(new DbWorkCallable<Integer>() {

			@Override
			public Integer call() throws SQLException {
		        // For an item URI the id is prefixed to the caller's selection, e.g. id 7 and
		        // selection "name=?" become "_id=7 and name=?"; with no selection only "_id=7" is
		        // used. A directory URI passes the selection through unchanged.
		        return db.update(table, values, 
		        		TextUtils.isEmpty(dbId) ? selection 
		        		: "_id=" + dbId + (TextUtils.isEmpty(selection) ? "" : " and " + selection), 
		        		selectionArgs);
			}
			
		});

        if (rowsUpdated > 0) {
            // The sync decision reads only the dates present in the values being written and does
            // not depend on the table, so usage-event updates can request a sync too. Values
            // carrying neither date give 0 < 0 and no sync.
            Long dateValue = values.getAsLong("syncDate");
            long syncDate = dateValue != null ? dateValue : 0;
            dateValue = values.getAsLong("modifyDate");
            long modifyDate = dateValue != null ? dateValue : 0;
            boolean triggerSync = syncDate < modifyDate;
            getContext().getContentResolver().notifyChange(uri, null, triggerSync);
        	Logger.v("HubProvider.update()", 
        			"rowsUpdated: " + rowsUpdated 
    				+ " uri: " + uri.toString()
            		+ " values: " + values.toString()
    				+ (triggerSync ? " TRIGGERING SYNC!" : ""));	
        }

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, final String selection, final String[] selectionArgs) {
    	
        final String table;
        final String dbId;
        // Deletes are mapped only for the two usage-event tables; every other URI returns -1
        // without touching the database.
        switch (HubDescriptor.URI_MATCHER.match(uri)) {
        case HubDescriptor.UserUsageEvent.PATH_TOKEN: dbId = null; table = "userusageEvent"; break;
        case HubDescriptor.UserUsageEvent.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "userusageEvent"; break;
        case HubDescriptor.UserUsageEventAttribute.PATH_TOKEN: dbId = null; table = "userusageEventAttribute"; break;
        case HubDescriptor.UserUsageEventAttribute.PATH_FOR_ID_TOKEN: dbId = uri.getLastPathSegment(); table = "userusageEventAttribute"; break;
    	default: dbId = null; table = null; break;
        }
        if (table == null) {
            return -1;
        }
        
		final SQLiteDatabase db = hubDb;
		int rowsDeleted = doDbWorkWithRetryOnLock(new DbWorkCallable<Integer>() {

			@Override
			public Integer call() throws SQLException {
		        // The where clause is built the same way as in update: an item URI becomes
		        // "_id=<id>", joined with " and " to any caller selection.
		        return db.delete(table,
		        		TextUtils.isEmpty(dbId) ? selection 
		        		: "_id=" + dbId + (TextUtils.isEmpty(selection) ? "" : " and " + selection), 
		        		selectionArgs);
			}
			
		});

        if (rowsDeleted > 0) {
            // Deletions notify observers of the request URI but never request a sync.
            getContext().getContentResolver().notifyChange(uri, null, false);
        	Logger.v("HubProvider.delete()", 
        			"rowsDeleted: " + rowsDeleted 
    				+ " uri: " + uri.toString());	
        }

        return rowsDeleted;
    }

}
