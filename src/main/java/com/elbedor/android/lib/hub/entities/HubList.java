/*
 * Groups saved places into per-map lists for display. queryAll loads the saves grouped by map id
 * once, then builds the worldwide list and one list per downloaded map. contains tells whether a
 * place is in a list, and takes tells whether saving it would put it there.
 */
package com.elbedor.android.lib.hub.entities;

import android.content.ContentResolver;

import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One of the user's place lists: the saves of one downloaded map (id = map id), or those outside
 * every map (id -1), as the saves screens group them.
 */
public class HubList {

    private final long id;
    private final String name;
    private final List<MapObject> places;

    private HubList(long id, String name, List<MapObject> places) {
        this.id = id;
        this.name = name;
        // A map with no saves gets null from the grouped map, and the empty list keeps contains
        // and toString working.
        this.places = places != null ? places : new ArrayList<MapObject>();
    }

    /** The worldwide list and one per downloaded map, each with its saves (maybe none). */
    public static List<HubList> queryAll(ContentResolver cr) {
        final Map<Integer, List<MapObject>> saves = HubDb.loadSavesPerMap(cr, false);
        final List<HubList> result = new ArrayList<>();
        // The worldwide list always comes first, then the maps in the order getDownloadedMapIds
        // gives them.
        result.add(new HubList(-1, "Worldwide Saves", saves.get(-1)));
        for (Integer mapId : MapProvider.getInstance().getDownloadedMapIds()) {
            try {
                result.add(new HubList(mapId, MapProvider.getInstance().getDownloadedMap(mapId).getIName(), saves.get(mapId)));
            } catch (NotAvailableException e) {
                // A map that cannot be opened is left out, and the other maps still get their
                // lists.
                e.printStackTrace();
            }
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean contains(long uniqueId) {
        // A linear scan over the list's places, comparing uniqueIds.
        for (MapObject mo : places) {
            if (mo.getUniqueId() == uniqueId) return true;
        }
        return false;
    }

    /** Whether the object, once saved, is in this list: a list per map it lies in, else the worldwide one. */
    public boolean takes(MapObject mo) {
        final List<Integer> mapIds = mo.getDownloadedMapIds();
        // An object in maps 3 and 7 goes to lists 3 and 7 only; one in no downloaded map goes only
        // to the worldwide list -1.
        return mapIds.isEmpty() ? id == -1 : mapIds.contains((int) id);
    }

    @Override
    public String toString() {
        return name + " (" + places.size() + ")";
    }
}
