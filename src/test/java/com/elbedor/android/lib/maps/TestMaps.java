/*
 * Writes the files of a test map into a directory and, through install, registers the map with
 * MapProvider, so tests run against a downloaded map without a real download. Every map gets the
 * same Vienna box and centre, whatever catalogue id it uses. write is shared by install, which
 * fills the provider's maps directory, and by zip(int), which fills a temporary directory and
 * packs it as the download host serves it.
 */
package com.elbedor.android.lib.maps;

import android.database.sqlite.SQLiteDatabase;

import com.algolia.search.Index;
import com.elbedor.algolia.model.BoundaryIndexable;
import com.elbedor.algolia.model.MapObjectIndexable;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes the files of a small Vienna map (catalogue id 7, or another id) in the maps directory and registers it. */
public final class TestMaps {
    public static final int VIENNA = 7;
    /**
     * The centre stored in MAP_CONFIG, which lies inside the box 48.1..48.3 / 16.2..16.5.
     */
    public static final double LAT = 48.2, LNG = 16.37;

    private TestMaps() {
    }

    /**
     * Builds one index entry: every place gets category 9, the same text in name and nameEn, and a
     * mutable copy of the given tags, which may be none.
     */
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
        install(VIENNA, style, styleCreatedAt, pois);
    }

    /** Makes the files of catalogue map mapId, with Vienna's box, and registers it. */
    public static void install(int mapId, String style, long styleCreatedAt, MapObjectIndexable... pois) throws Exception {
        final MapProvider mapProvider = MapProvider.getInstance();
        // The catalogue entry supplies the file-name prefix, so mapId must be a catalogue id.
        final AvailableMap avMap = mapProvider.getAvailableMap(mapId);
        write(new File(mapProvider.getLocalMapDirectoryPath()), avMap.getFileNamePrefix(), style, styleCreatedAt, pois);
        // Registration follows only after every file is written; in MapProviderTest this is the
        // step that throws when the hub lacks the style.
        mapProvider.onMapSetupSuccess(avMap);
    }

    /** The files of catalogue map mapId zipped, as the download host serves them. */
    public static byte[] zip(int mapId) throws Exception {
        final File dir = Files.createTempDirectory("map").toFile();
        // Uses style "original" with created-at 0 and no places.
        write(dir, MapProvider.getInstance().getAvailableMap(mapId).getFileNamePrefix(), "original", 0);
        return zip(dir);
    }

    /** The files under dir zipped, named by their paths below it. */
    public static byte[] zip(File dir) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A null extension filter lists every file and true descends into subfolders; each
            // entry is named by its path below dir, such as "<prefix>.ulmdb".
            for (File file : FileUtils.listFiles(dir, null, true)) {
                zip.putNextEntry(new ZipEntry(dir.toPath().relativize(file.toPath()).toString()));
                Files.copy(file.toPath(), zip);
            }
        }
        return bytes.toByteArray();
    }

    private static void write(File dir, String name, String style, long styleCreatedAt, MapObjectIndexable... pois) throws Exception {
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name + ".ulmdb"), null);
        db.execSQL("CREATE TABLE MAP_CONFIG (CORD1_LATITUDE REAL, CORD1_LONGITUDE REAL, CORD2_LATITUDE REAL, CORD2_LONGITUDE REAL,"
                + " CENTER_LATITUDE REAL, CENTER_LONGITUDE REAL, MIN_ZOOM REAL, MAX_ZOOM REAL, STYLESHEET_NAME TEXT, STYLESHEET_CREATED_AT INTEGER)");
        // Corner 1 is the north-west point 48.3/16.2 and corner 2 the south-east point 48.1/16.5;
        // the zoom runs from 10 to 18.
        db.execSQL("INSERT INTO MAP_CONFIG VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[]{48.3, 16.2, 48.1, 16.5, LAT, LNG, 10, 18, style, styleCreatedAt});
        // The database is closed before the other files are written, so it is complete on disk.
        db.close();
        // Plain text holding the same box bounds.
        Files.write(new File(dir, name + ".ulmbin").toPath(), "48.1 16.2 48.3 16.5".getBytes(StandardCharsets.UTF_8));
        final Index<MapObjectIndexable> index = new Index<>(null, new File(dir, name + ".idx").getPath(), MapObjectIndexable.class);
        for (MapObjectIndexable poi : pois) index.setEntry(poi);
        // Entries are stored only on publishChanges; with no places, an empty index is written.
        index.publishChanges();
        // The boundary index always stays empty but must exist.
        new Index<>(null, new File(dir, name + ".bidx").getPath(), BoundaryIndexable.class).publishChanges();
    }
}
