/*
 * Filters the maps that MapProvider reports as downloaded down to the ones the renderer can show,
 * and wraps each one in the model DownloadedMap. One lazily created instance serves all callers.
 * getRenderableDownloadedMaps walks every downloaded id and hands each to
 * getRenderableDownloadedMap, then drops the ids that come back null.
 */
package com.elbedor.android.lib.maps;

import com.elbedor.android.lib.Const;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.maps.model.DownloadedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The installed maps the renderer can show: those with a database that are not unsupported.
 */
public class MapManager {
    private static MapManager instance;

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized MapManager getInstance() {
        if (instance == null) instance = new MapManager();
        return instance;
    }

    public Collection<DownloadedMap> getRenderableDownloadedMaps() {
        final List<DownloadedMap> maps = new ArrayList<>();
        for (int mapId : MapProvider.getInstance().getDownloadedMapIds()) {
            final DownloadedMap map = getRenderableDownloadedMap(mapId);
            if (map != null) maps.add(map);
        }
        return maps;
    }

    /** null when the map is not installed or cannot be shown. */
    public DownloadedMap getRenderableDownloadedMap(int mapId) {
        final MapProvider mapProvider = MapProvider.getInstance();
        try {
            final com.elbedor.android.lib.maps.DownloadedMap map = mapProvider.getDownloadedMap(mapId);
            // The null check comes first, so getSupportStatus is never called on a missing record.
            // The database check runs only for maps that are not marked unsupported.
            if (map == null || map.getSupportStatus() == Const.MapSupportStatus.MAP_NOT_SUPPORTED || !mapProvider.existsDownloadedMapDb(mapId)) return null;
            return new DownloadedMap(map, mapProvider.getAvailableMap(mapId));
        } catch (NotAvailableException e) {
            return null;
        }
    }
}
