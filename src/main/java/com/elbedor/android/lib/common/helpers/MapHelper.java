/*
 * Converts a map row's two corner coordinates into a Rect of integer micro-degrees for a
 * DownloadedMap, and sends in-process broadcasts carrying a map id when an update of that map
 * begins and ends. Receivers register for ACTION_MAP_UPDATE_START and ACTION_MAP_UPDATE_DONE and
 * read the id from EXTRA_MAP_ID.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.Map;

/**
 * Map boundaries in micro-degrees, and the local broadcasts around a map's files being changed.
 */
public final class MapHelper {
    public static final String ACTION_MAP_UPDATE_START = "map_update_start";
    public static final String ACTION_MAP_UPDATE_DONE = "map_update_done";
    public static final String EXTRA_MAP_ID = "EXTRA_MAP_ID";

    private MapHelper() {
    }

    /** This helper keeps no per-map state, so there is nothing to clear. */
    public static void clearCache(int mapId) {
    }

    public static void notifyUpdateStart(int mapId) {
        notify(ACTION_MAP_UPDATE_START, mapId);
    }

    public static void notifyUpdateDone(int mapId) {
        notify(ACTION_MAP_UPDATE_DONE, mapId);
    }

    private static void notify(String action, int mapId) {
        // LocalBroadcastManager delivers only to receivers in this process; the application
        // context is used so no screen is needed.
        LocalBroadcastManager.getInstance(CityMaps2GoApplication.get()).sendBroadcast(new Intent(action).putExtra(EXTRA_MAP_ID, mapId));
    }

    /** The box of the row's COORD1/COORD2 corners; x is the longitude, y the latitude. */
    public static void setBoundaries(Cursor c, DownloadedMap map) {
        final double lat1 = c.getDouble(c.getColumnIndex("COORD1_LATITUDE")), lng1 = c.getDouble(c.getColumnIndex("COORD1_LONGITUDE"));
        final double lat2 = c.getDouble(c.getColumnIndex("COORD2_LATITUDE")), lng2 = c.getDouble(c.getColumnIndex("COORD2_LONGITUDE"));
        // min and max make the Rect valid whichever corner comes first: corners (48.2, 16.4) and
        // (48.1, 16.3) give left from 16.3, top from 48.1, right from 16.4 and bottom from 48.2.
        map.setBoundary(new Rect(toMicroDegrees(Math.min(lng1, lng2)), toMicroDegrees(Math.min(lat1, lat2)),
                toMicroDegrees(Math.max(lng1, lng2)), toMicroDegrees(Math.max(lat1, lat2))));
    }

    private static int toMicroDegrees(double degrees) {
        // Scaled by Map.MICRO_DEGREE and rounded to the nearest integer rather than truncated.
        return (int) Math.round(degrees * Map.MICRO_DEGREE);
    }

    public static double toDegrees(int microDegrees) {
        return microDegrees / Map.MICRO_DEGREE;
    }
}
