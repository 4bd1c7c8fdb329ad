/*
 * Forwards a tap on a map row to the listener given at construction; a null listener makes the
 * call do nothing.
 */
package com.elbedor.android.lib.maps;

import android.content.Context;

import com.elbedor.android.lib.maps.model.DownloadedMap;

/**
 * Handles the rows of a list of maps: a tap on one reports the map to the listener.
 */
public class MapDownloadHelper {

    public interface MapInteractionListener {
        void onMapClicked(DownloadedMap map);
    }

    private final MapInteractionListener listener;

    /**
     * Only the listener is kept; the context and channel arguments are not stored.
     */
    public MapDownloadHelper(Context ctx, String channel, MapInteractionListener listener) {
        this.listener = listener;
    }

    public void onMapClicked(DownloadedMap map) {
        if (listener != null) listener.onMapClicked(map);
    }
}
