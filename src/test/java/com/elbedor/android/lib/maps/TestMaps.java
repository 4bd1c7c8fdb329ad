package com.elbedor.android.lib.maps;

import android.database.sqlite.SQLiteDatabase;

import com.algolia.search.Index;
import com.elbedor.algolia.model.BoundaryIndexable;
import com.elbedor.algolia.model.MapObjectIndexable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Makes the files of a small Vienna map (catalogue id 7) in the maps directory and registers it. */
public final class TestMaps {
    public static final int VIENNA = 7;
    public static final double LAT = 48.2, LNG = 16.37;

    private TestMaps() {
    }

    public static MapObjectIndexable poi(long uniqueId, String name, double lat, double lng, float wikiScore, String... tags) {
        final MapObjectIndexable poi = new MapObjectIndexable();
        poi.uniqueId = uniqueId;
        poi.name = poi.nameEn = name;
        poi.lat = lat;
        poi.lng = lng;
        poi.categoryId = 9;
        poi.wikiScore = wikiScore;
        poi._tags = new ArrayList<>(Arrays.asList(tags));
        return poi;
    }

    /** Box 48.1..48.3 / 16.2..16.5 (corner 1 north-west, corner 2 south-east), starting at its centre. */
    public static void install(String style, long styleCreatedAt, MapObjectIndexable... pois) throws Exception {
        final MapProvider mapProvider = MapProvider.getInstance();
        final File dir = new File(mapProvider.getLocalMapDirectoryPath());
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "vienna_7.ulmdb"), null);
        db.execSQL("CREATE TABLE MAP_CONFIG (CORD1_LATITUDE REAL, CORD1_LONGITUDE REAL, CORD2_LATITUDE REAL, CORD2_LONGITUDE REAL,"
                + " CENTER_LATITUDE REAL, CENTER_LONGITUDE REAL, MIN_ZOOM REAL, MAX_ZOOM REAL, STYLESHEET_NAME TEXT, STYLESHEET_CREATED_AT INTEGER)");
        db.execSQL("INSERT INTO MAP_CONFIG VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[]{48.3, 16.2, 48.1, 16.5, LAT, LNG, 10, 18, style, styleCreatedAt});
        db.close();
        Files.write(new File(dir, "vienna_7.ulmbin").toPath(), "48.1 16.2 48.3 16.5".getBytes(StandardCharsets.UTF_8));
        final Index<MapObjectIndexable> index = new Index<>(null, new File(dir, "vienna_7.idx").getPath(), MapObjectIndexable.class);
        for (MapObjectIndexable poi : pois) index.setEntry(poi);
        index.publishChanges();
        new Index<>(null, new File(dir, "vienna_7.bidx").getPath(), BoundaryIndexable.class).publishChanges();
        mapProvider.onMapSetupSuccess(mapProvider.getAvailableMap(VIENNA));
    }
}
