/*
 * Reports a "Save" tracking event for a map object off the main thread: tagSaveEvent starts an
 * AsyncTask whose background step gathers the attributes and hands them to TrackingManager.
 */
package com.elbedor.android.lib.model.mapobject;

import android.os.AsyncTask;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.common.helpers.TrackingHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.util.HashMap;
import java.util.Map;

public class MapObjectUtilities {
	
	/**
	 * Returns at once and reports no result or error to the caller; the task holds the map object
	 * until it has run.
	 */
	public static void tagSaveEvent(MapObject mapObject, String saveChannel, String poiScreenCameFrom) {
		new TagSaveEventAsyncTask(mapObject, saveChannel, poiScreenCameFrom).execute();
	}
	
	private static class TagSaveEventAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private final MapObject obj;
		private final String saveChannel;
		private final String poiScreenCameFrom;
		
		TagSaveEventAsyncTask(MapObject mapObject, String saveChannel, String poiScreenCameFrom) {
			this.obj = mapObject;
			this.saveChannel = saveChannel;
			this.poiScreenCameFrom = poiScreenCameFrom;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Map<String,String> trackingAttrs = new HashMap<>();
			trackingAttrs.put("save_channel", saveChannel);
			trackingAttrs.put("poi_screen_came_from", poiScreenCameFrom);
			trackingAttrs.put("map_id", String.valueOf(obj.getMapId()));
			// Added last, so a general attribute with one of the three keys above replaces the
			// value set here.
			trackingAttrs.putAll(TrackingHelper.getMapObjectGeneralAttrs(CityMaps2GoApplication.get(), obj));
			TrackingManager.getInstance().tagEvent("Save", trackingAttrs);
			return null;
		}
	}
	

}
