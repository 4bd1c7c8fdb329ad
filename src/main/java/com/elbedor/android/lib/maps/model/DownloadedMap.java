/*
 * Copies the fields the newer screens need from a downloaded-map record and its available-map
 * entry into an immutable value. Later changes to either source do not show here.
 */
package com.elbedor.android.lib.maps.model;

import com.elbedor.android.lib.maps.AvailableMap;

/**
 * A map installed on the device, as the newer screens read it: its names and last position.
 */
public class DownloadedMap {
    private final int mapId;
    private final String nameLocalized;
    private final String countryNameLocalized;
    private final double lastLat;
    private final double lastLng;

    /**
     * Both arguments are dereferenced, so neither may be null. The country name is the only value
     * taken from availableMap.
     */
    public DownloadedMap(com.elbedor.android.lib.maps.DownloadedMap map, AvailableMap availableMap) {
        mapId = map.getMapId();
        nameLocalized = map.getIName();
        countryNameLocalized = availableMap.getICountry();
        lastLat = map.last_lat;
        lastLng = map.last_long;
    }

    public int getMapId() { return mapId; }
    public String getNameLocalized() { return nameLocalized; }
    public String getCountryNameLocalized() { return countryNameLocalized; }
    public double getLastLat() { return lastLat; }
    public double getLastLng() { return lastLng; }
}
