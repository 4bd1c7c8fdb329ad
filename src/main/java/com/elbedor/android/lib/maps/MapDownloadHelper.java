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

    private final Context context;
    private final String channel;
    private final MapInteractionListener listener;

    /** channel names where the user found the map, for tracking. */
    public MapDownloadHelper(Context ctx, String channel, MapInteractionListener listener) {
        this.context = ctx;
        this.channel = channel;
        this.listener = listener;
    }

    public void onMapClicked(DownloadedMap map) {
        if (listener != null) listener.onMapClicked(map);
    }
}
