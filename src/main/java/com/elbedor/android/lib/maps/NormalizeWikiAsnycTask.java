/*
 * Background thread that rewrites downloaded wiki HTML files through
 * StringHelper.convertHtmlSource and records the progress in the map databases. run selects every
 * map still flagged normalized = 0, skips those without wiki content and passes each remaining map
 * to normalizeMap. normalizeMap opens that map's database and rewrites each qualifying wikipedia
 * file in place. It marks each row as done and then flags the whole map as normalized. Errors go
 * to analytics and the log instead of being thrown, and when LaunchActivity's flag is set a new
 * pass starts after this one.
 */
package com.elbedor.android.lib.maps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.Language;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class NormalizeWikiAsnycTask extends Thread {

	/**
	 * Only rows with normalized = 0, score >= 2 and a file name in the available language's column
	 * are processed. Rows already set to 1 drop out of later queries, so an exception mid-loop
	 * leaves the map flag at 0 and the next pass resumes with the remaining rows.
	 */
	private void normalizeMap(Map mapToNormalize) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try { 
			db = MapProvider.getInstance().getDownloadedMapDb(mapToNormalize);
			
			Language lang = MapProvider.getInstance().getAvailableWikiLanguage(mapToNormalize.getMapId());
			
			// The column name is built from the language code; a getLang() of "en" would select
			// column uri_en.
			String wikiEntry = "uri_" + lang.getLang();
			
			//get all non normalized wiki elbedor_ids for scorelevel 
			//and read wikiEntry from cell_phone sd
			String[] projection = new String[]{"elbedor_id", wikiEntry};
			c = db.query("wikipedia", 
								projection, 
								"normalized = 0 AND score >= 2 AND " + wikiEntry + " IS NOT NULL",
								null, null, null, null);
			
			boolean move = c.moveToFirst();
			// With no matching rows the method returns before the map is flagged normalized,
			// although the finally block still closes the cursor and database.
			if (!move) return;
			
			int wikiEntryIdx = 0;
			int elbedor_idIdx = 0;
			while (move) {
				//read idx's only once
				if (wikiEntryIdx == 0) wikiEntryIdx = c.getColumnIndex(wikiEntry);
				if (elbedor_idIdx == 0) elbedor_idIdx = c.getColumnIndex("elbedor_id");
				
				long elbedor_id = c.getLong(elbedor_idIdx);
				
				String localWikiPath = MapProvider.getInstance().getLocalLocalizedWikiDirectoryPath(mapToNormalize.getMapId());
				
				String fileToConvert = c.getString(wikiEntryIdx);
				
				Logger.d("NormalizeWikiAsyncTask.normalizeMap", "normalizing:" + localWikiPath + "/" + fileToConvert);
				
				// The query already excludes NULL values in this column, so this branch only logs.
				if (fileToConvert == null) {
					Logger.e("NormalizeWikiAsyncTask.normalizeMap", "could not find uri_ for ulmonid:" + elbedor_id);
				}
				else {
					File localWikiFile = new File(localWikiPath + "/" + fileToConvert);
					
					String localWikiFileContent;
					try {
						localWikiFileContent = FileUtils.readFileToString(localWikiFile);
					}
					catch (Exception e) {
						// An unreadable file leaves its row at normalized = 0; the cursor must be
						// advanced here because continue skips the moveToNext at the end of the
						// loop.
						Logger.e("NormalizeWikiAsyncTask.normalizeMap", "could not find local file:" + localWikiFile);
						move = c.moveToNext();
						continue;
					}
					

					StringBuffer newOut = StringHelper.convertHtmlSource(localWikiFileContent);
					
					// Same path as the read, so the converted content overwrites the original
					// file.
					localWikiFile = new File(localWikiPath + "/" + fileToConvert);				
					FileUtils.write(localWikiFile, newOut);

					// The row is marked only after the write succeeds, so a failure during
					// conversion or writing leaves it for a later pass.
					db.execSQL("UPDATE wikipedia SET normalized = 1 WHERE elbedor_id = " + elbedor_id);
					
					Logger.d("NormalizeWikiAsyncTask.normalizeMap", "done:" + elbedor_id);
				}
				
				move = c.moveToNext();
			}
			
			MapProvider.getInstance().setDownloadedMapNormalized(mapToNormalize.getId(), 1);
		}
		catch (Exception e) {
			GoogleAnalyticsTracking.exception(e, false);
			Logger.e("NormalizeWikiAsyncTask.normalizeMap", e);
		}
		finally {
			if (c != null) c.close();
			// The map database is handed back through MapProvider with the map's id rather than
			// closed directly.
			if (db != null) MapProvider.getInstance().closeDownloadedMapDb(mapToNormalize.getId(), db);
		}
	}
	
	@Override
	public void run() {
		Logger.d("NormalizeWikiAsyncTask.run", "start");
		Cursor c = null;
		try {
			SQLiteDatabase mapsDb = MapProvider.getInstance().getDownloadedMapsDb();
			
			//get all non normalized maps from MAPS table and read wiki url for it
			c = mapsDb.rawQuery("SELECT MAP_ID FROM MAPS WHERE normalized = 0", null);
			
			boolean move = c.moveToFirst();
			while (move) {
				int mapId = c.getInt(c.getColumnIndex("MAP_ID"));
				
				Map mapToNormalize = MapProvider.getInstance().getDownloadedMap(mapId);
				
				// Maps without wiki content keep normalized = 0 in MAPS and are visited again on
				// every pass.
				if (!MapProvider.getInstance().isWikiAvailable(mapToNormalize.getMapId())) {
					move = c.moveToNext(); 
					continue;
				}
				
				normalizeMap(mapToNormalize);
				
				move = c.moveToNext();
			}
		}
		catch (Exception e) {
			GoogleAnalyticsTracking.exception(e, false);
			Logger.e("NormalizedWikiAsyncTask.run", e);
		}
		finally {
			if (c != null) c.close();
		}
		
		// Runs after the cursor is closed, whether or not an exception occurred above.
		if (LaunchActivity.rerunNormalizeTaskWhenDone) LaunchActivity.startNormalizeTask(true);
		
		Logger.d("NormalizeWikiAsyncTask.run", "done");
	}

}
