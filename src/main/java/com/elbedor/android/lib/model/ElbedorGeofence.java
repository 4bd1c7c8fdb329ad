/*
 * Loads geofences from the bundled asset geo_fences.json and caches them in a static map keyed by
 * map id. Each geofence holds a map id, center point, radius, country code and name. Loading
 * happens the first time either static lookup runs, since getGeofence and getGeoFences both go
 * through getGeofenceMap. Instances come only from that loader because the constructor is private.
 * The setters therefore change the cached entries in place.
 */
package com.elbedor.android.lib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.FileHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ElbedorGeofence {

    private int mapId;
    private GeoPoint center;
    private float radius;
    private String countryCode;
    private String Name;

    /**
     * Lazily filled cache; null means either not loaded yet or the last load failed.
     */
    private static Map<Integer, ElbedorGeofence> geofences;

    private static Map<Integer, ElbedorGeofence> getGeofenceMap() {
        if (null == geofences) {
            geofences = new HashMap<Integer, ElbedorGeofence>();
            final CityMaps2GoApplication app = CityMaps2GoApplication.get();
            try {
                final JsonParser parser = new JsonParser();
                // The asset must be a JSON array of objects. A non-array root, a missing key or a
                // wrong value type throws and ends up in the catch below.
                final JsonArray arr = parser.parse(FileHelper.getAssetsFileAsString(app, "geo_fences.json")).getAsJsonArray();
                for (JsonElement elem : arr) {
                    final JsonObject obj = elem.getAsJsonObject();
                    // The "Identifier" key supplies the geofence name.
                    ElbedorGeofence geofence = new ElbedorGeofence(
                            obj.get("MapId").getAsInt(),
                            new GeoPoint(obj.get("Latitude").getAsDouble(), obj.get("Longitude").getAsDouble()),
                            obj.get("Radius").getAsFloat(),
                            obj.get("CountryCode").getAsString(),
                            obj.get("Identifier").getAsString());
                    // If two entries share a MapId, the later one replaces the earlier.
                    geofences.put(geofence.getMapId(), geofence);
                }
            } catch (Exception e) {
                Logger.e("ElbedorGeofence.getGeofenceMap", "could not load geo fences");
                e.printStackTrace();
                // Drops the entries parsed before the failure and returns an empty map; the next
                // call tries loading again.
                geofences = null;
            }
        }
        // After a failed load this returns a new empty map, so getGeofence yields null and
        // getGeoFences an empty collection instead of an exception.
        return geofences != null ? geofences : new HashMap<Integer, ElbedorGeofence>();
    }

    public static ElbedorGeofence getGeofence(int mapId) {
        return getGeofenceMap().get(mapId);
    }

    public static Collection<ElbedorGeofence> getGeoFences() {
        // Returns the values view of the cached map, not a separate list.
        return getGeofenceMap().values();
    }

    private ElbedorGeofence(int mapId, GeoPoint center, float radius, String countryCode, String name) {
        this.mapId = mapId;
        this.center = center;
        this.radius = radius;
        this.countryCode = countryCode;
        Name = name;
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

    public void setName(String name) {
        Name = name;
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
