/*
 * Opens the SQLite file for downloaded maps through SQLiteOpenHelper and creates the maps table
 * from the descriptor's SQL the first time the file is opened.
 */
package com.elbedor.android.lib.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbedor.android.lib.Logger;

public class DownloadedMapsDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "Maps2Go.sqlite";
	/**
	 * Raising this makes the next open call onUpgrade, which is empty, so any schema change needs
	 * code there.
	 */
	private static final int DB_VERSION = 1;

	public DownloadedMapsDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null) {
			db.beginTransaction();
			try {
				db.execSQL(DownloadedMapsDescriptor.Maps2Go.SQL_CREATE);

				db.setTransactionSuccessful();
			}
			catch(SQLException sqle)
			{
				// Without setTransactionSuccessful, endTransaction rolls back and the table is not
				// created.
				Logger.e("SqlException while executeSqlScript: " + sqle.getMessage(), sqle);
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
