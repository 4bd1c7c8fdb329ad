// Stand-in for the native map renderer's singleton (com.elbedor.android.maprenderergl, not served).
// It keeps the maps the app hands it and knows the area each one covers: the stand-in's .ulmbin is
// a text file "minLat minLng maxLat maxLng"; a map whose file does not read so covers no area.
package com.elbedor.android.maprenderergl;

import android.content.Context;

import com.elbedor.android.maprenderergl.entities.Map;
import com.elbedor.android.maprenderergl.interfaces.ErrorListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MapRendererGL {
    private static MapRendererGL instance;
    private static volatile ErrorListener errorListener;

    private final LinkedHashMap<Integer, double[]> areas = new LinkedHashMap<>();

    public static synchronized MapRendererGL getInstance() {
        return instance;
    }

    public static synchronized MapRendererGL getInstance(Context context) {
        if (instance == null) instance = new MapRendererGL();
        return instance;
    }

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** What the native side does on a failure: hands the text to the listener set last. */
    public static void reportError(String message) {
        final ErrorListener listener = errorListener;
        if (listener != null) listener.reportError(message);
    }

    public void addMaps(List<Map> maps) {
        for (Map map : maps) addMap(map);
    }

    public synchronized void addMap(Map map) {
        double[] area = null;
        try {
            final String[] v = new String(Files.readAllBytes(map.getUlmbin().toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
            area = new double[]{Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3])};
        } catch (Exception e) {
            // not a file this stand-in can read: the map is kept without an area
        }
        areas.put(map.getMapID(), area);
    }

    public synchronized void removeMap(int mapId) {
        areas.remove(mapId);
    }

    /** The first added map whose area contains the position, 0 if none. */
    public synchronized int getMapIdAt(double lat, double lon) {
        for (java.util.Map.Entry<Integer, double[]> e : areas.entrySet()) {
            final double[] a = e.getValue();
            if (a != null && lat >= a[0] && lon >= a[1] && lat <= a[2] && lon <= a[3]) return e.getKey();
        }
        return 0;
    }

    /** The areas of the maps, as {minLat, minLng, maxLat, maxLng}. */
    public synchronized List<double[]> getAreas() {
        final List<double[]> result = new ArrayList<>();
        for (double[] a : areas.values()) if (a != null) result.add(a);
        return result;
    }
}
