/*
 * Loads circular regions from the bundled geo_fences.json asset into a static map keyed by map id,
 * and serves lookups from that map. Each region has a map id, a center, a radius, a country code
 * and an identifier. The first call to either static accessor triggers the parse, and later calls
 * reuse the cached map. A failed parse leaves the cache unset, so each later call tries the load
 * again and, while it keeps failing, gets a fresh empty map.
 */
package com.elbedor.android.lib.geofence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.FileHelper;
import com.elbedor.android.lib.poi.GeoPoint;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ElbedorGeofence {

    /**
     * Cache filled lazily by getGeofenceMap; null means not loaded yet or the last load failed. An
     * asset holding an empty array yields an empty but cached map, which is not reloaded.
     */
    private static Map<Integer, ElbedorGeofence> geofences;
    private int mapId;
    private GeoPoint center;
    private float radius;
    private String countryCode;
    private String Name;

    /**
     * Returns null when no loaded entry has this map id, including when the load failed.
     */
    public static ElbedorGeofence getGeofence(final int guideMapId) {
        return getGeofenceMap().get(guideMapId);
    }

    /**
     * Returns the values of the cached map, or of a throwaway empty map when loading failed.
     */
    public static Collection<ElbedorGeofence> getGeoFences() {
        return getGeofenceMap().values();
    }

    private static Map<Integer, ElbedorGeofence> getGeofenceMap() {

        if (geofences == null) {
            geofences = new HashMap<>();
            CityMaps2GoApplication app = CityMaps2GoApplication.get();
            try {
                final String jsonGeoFences = FileHelper.getAssetsFileAsString(app, new File("geo_fences.json"));
                final JsonParser jp = new JsonParser();
                JsonArray array = jp.parse(jsonGeoFences).getAsJsonArray();
                for (JsonElement elem : array) {
                    JsonObject jsonObj = elem.getAsJsonObject();
                    ElbedorGeofence f = new ElbedorGeofence(
                            jsonObj.get("MapId").getAsInt(),
                            new GeoPoint(jsonObj.get("Latitude").getAsDouble(),
                                    jsonObj.get("Longitude").getAsDouble()),
                            jsonObj.get("Radius").getAsFloat(),
                            jsonObj.get("CountryCode").getAsString(),
                            jsonObj.get("Identifier").getAsString());
                    // Entries sharing a MapId overwrite each other, so the last one in the array
                    // wins.
                    geofences.put(f.getMapId(), f);
                }
            } catch (Exception ex) {
                Logger.e("ElbedorGeofence.getGeofenceMap","could not load geo fences");
                ex.printStackTrace();
                // A missing key or a value of the wrong type in any entry aborts the whole load.
                // Entries already parsed are dropped, and an empty map is returned.
                geofences = null;
            }
        }

        return geofences != null ? geofences : new HashMap<Integer, ElbedorGeofence>();

    }


    /**
     * Only the loader creates instances; the JSON field Identifier ends up in Name.
     */
    private ElbedorGeofence(final int mapId, final GeoPoint center, final float radius, final String countryCode, final String identifier) {
        this.mapId = mapId;
        this.center = center;
        this.radius = radius;
        this.countryCode = countryCode;
        Name = identifier;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String identifier) {
        Name = identifier;
    }

    @Override
    public String toString() {
        return "ElbedorGeofence{" +
                "mapId=" + mapId +
                ", center=" + center +
                ", radius=" + radius +
                ", countryCode='" + countryCode + '\'' +
                ", Name='" + Name + '\'' +
                '}';
    }
}
