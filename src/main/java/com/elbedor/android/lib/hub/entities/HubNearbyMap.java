/*
 * Holds one element of a map/nearby reply; Gson fills the @Expose fields, and only the map id is
 * read back besides the toString text.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;

/**
 * A map near a point, from map/nearby; distance is in km.
 */
public class HubNearbyMap {
    @Expose
    private Integer mapId;
    @Expose
    private String name;
    @Expose
    private Double lat;
    @Expose
    private Double lon;
    @Expose
    private Double distance;

    public Integer getMapId() {
        return mapId;
    }

    @Override
    public String toString() {
        // lat and lon are left out of the text; only id, name and distance are shown.
        return "HubNearbyMap{" + "mapId=" + mapId + ", name='" + name + '\'' + ", distance=" + distance + '}';
    }
}
