/*
 * Gives access to a map's searchable places and boundaries stored in on-device Algolia indexes and
 * converts the hits into MapObject instances. One shared instance holds at most one open place
 * index and one open boundary index, each tied to the map id it was opened for. Asking for another
 * map stops the old index and opens the new one. init or getInstance(Context) must run before
 * getInstance(). All place lookups go through getAlgoliaIndex, so any query can switch the open
 * index.
 */
package com.elbedor.android.lib.maps;

import android.content.ContentResolver;
import android.content.Context;

import com.algolia.search.Hit;
import com.algolia.search.Index;
import com.algolia.search.SearchQuery;
import com.elbedor.algolia.model.BoundaryIndexable;
import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PoiProvider {

    public enum SortBy {
        NAME, DISTANCE, RELEVANCE
    }

    private final HashMap<Integer, Integer> categoryImageCache = new HashMap<Integer, Integer>();
    private final Context context;
    private final ContentResolver cr;

    /**
     * The shared instance: init always replaces it, while getInstance(Context) creates it only if
     * it is absent.
     */
    private static PoiProvider singleton = null;

    public static void init(Context context) {
        singleton = new PoiProvider(context);
    }

    public static PoiProvider getInstance() {

        if (singleton == null) {
            // Thrown when neither init nor getInstance(Context) has run yet.
            throw new RuntimeException("not yet initialized");
        }
        return singleton;
    }

    public static PoiProvider getInstance(Context context) {

        PoiProvider result = null;
        if (singleton != null) {
            result = singleton;
        } else {
            singleton = new PoiProvider(context);
            result = singleton;
        }
        return result;
    }

    private Index<MapObjectIndexable> algoliaIndex;
    /**
     * -1 means no index has been opened yet; otherwise this is the map id that algoliaIndex
     * belongs to.
     */
    private int currentlyOpenIndex = -1;
    private Index<BoundaryIndexable> algoliaBoundaryIndex;
    private int currentlyOpenBoundaryIndex = -1;

    private PoiProvider(Context context) {
        this.context = context;
        cr = context.getContentResolver();
        // Sets up the index library with the key from the application object before any index is
        // opened.
        Index.initLibrary(CityMaps2GoApplication.get().getAlgoliaKey());
    }

    public boolean mapObjectExistsInMap(int mapId, long uniqueId) {
        // True only if the map's index can be opened and holds an entry with this id.
        MapObjectIndexable mo = getMapObjectIndexable(mapId, uniqueId);
        return (mo != null);
    }

    public MapObject getMapObjectByUniqueId(int mapId, long uniqueId) {

        MapObjectIndexable obj = getMapObjectIndexable(mapId, uniqueId);
        return obj == null ? null : MapObjectFactory.createFromAlgolia(obj, cr, mapId);
    }

    public MapObjectIndexable getMapObjectIndexable(int mapId, long uniqueId) {
        Index<MapObjectIndexable> index = getAlgoliaIndex(mapId);
        // Entries are looked up by the decimal string of the id.
        return index == null ? null : index.getEntryByUID(String.valueOf(uniqueId));
    }

    public MapObject getPoiByFilename(int mapid, String filename) {
        MapObject result = null;
        Logger.v("getPoiByFilename", "getting poi for " + filename);

        Index<MapObjectIndexable> index = getAlgoliaIndex(mapid);

        if (index != null) {
            // First tries a tag filter with the title derived from the filename; in either case
            // the first hit is used.
            List<Hit<MapObjectIndexable>> hits = index.search(new SearchQuery().addTagFilter(StringHelper.getTitleFromFilename(filename))).hits;
            if (hits.isEmpty()) {
                // fall back to a text search on the filename without its 5-character extension
                String query = filename.substring(0, filename.length() - 5);
                hits = index.search(new SearchQuery(query)).hits;

            }
            if (!hits.isEmpty()) {
                result = MapObjectFactory.createFromAlgolia(hits.get(0).userData, cr, mapid);
            }
        }

        return result;
    }

    /** The map's places whose name matches the text, best match first; empty text gives all. */
    public synchronized List<MapObject> search(int mapId, String text) {
        List<MapObject> result = new ArrayList<>();
        Index<MapObjectIndexable> index = getAlgoliaIndex(mapId);
        if (index != null && currentlyOpenIndex == mapId) {
            for (Hit<MapObjectIndexable> hit : index.search(new SearchQuery(text)).hits) {
                result.add(MapObjectFactory.createFromAlgolia(hit.userData, cr, mapId));
            }
        }
        return result;
    }

    private Index<MapObjectIndexable> getAlgoliaIndex(int mapId) {

        Logger.d("PoiProvider.getAlgoliaIndex", "mapId " + mapId + ", currentlyOpenIndex " + currentlyOpenIndex);

        // If loading fails, currentlyOpenIndex keeps its old value and null is returned. The next
        // call for this map tries again.
        if (currentlyOpenIndex != mapId) {
            try {
                String path = MapProvider.getInstance().getDownloadedMapAlgoliaPath(MapProvider.getInstance().getDownloadedMap(mapId));
                // Stops the index of the previously opened map before opening the new one, so the
                // provider keeps a single place index.
                if (algoliaIndex != null) {
                    algoliaIndex.stop();
                }
                // The cast requires the Context given at construction to be the application
                // object, not an Activity.
                algoliaIndex = new Index<>((CityMaps2GoApplication) context, path, MapObjectIndexable.class);
                currentlyOpenIndex = mapId;
            } catch (FileNotFoundException | NotAvailableException e) {
                Logger.d("PoiProvider.getAlgoliaIndex", "failed to load Algolia indexes for map " + mapId + ", reason: " + e);
            }
        }
        return currentlyOpenIndex == mapId ? algoliaIndex : null;
    }

    public Index<BoundaryIndexable> getAlgoliaBoundaryIndex(int mapId) {

        // Uses the same open-or-switch logic as getAlgoliaIndex, but for boundaries. On failure it
        // returns null, and the next call tries again.
        if (currentlyOpenBoundaryIndex != mapId) {
            try {
                String path = MapProvider.getInstance().getDownloadedMapBoundaryPath(MapProvider.getInstance().getDownloadedMap(mapId));
                if (algoliaBoundaryIndex != null) {
                    algoliaBoundaryIndex.stop();
                }
                algoliaBoundaryIndex = new Index<>((CityMaps2GoApplication) context, path, BoundaryIndexable.class);
                currentlyOpenBoundaryIndex = mapId;
            } catch (FileNotFoundException e) {
                Logger.d("PoiProvider.getAlgoliaBoundaryIndex", "failed to load Algolia indexes for map " + mapId + ", reason: " + e);
            } catch (NotAvailableException e) {
                Logger.d("PoiProvider.getAlgoliaBoundaryIndex", "failed to load Algolia indexes for map " + mapId + ", reason: " + e);
            }
        }

        return currentlyOpenBoundaryIndex == mapId ? algoliaBoundaryIndex : null;
    }


    public int getCategoryImage(int catId) {
        int result;
        // Results are cached per category, including 0, which getIdentifier returns when no
        // drawable has that name. For example, catId 12 looks up mapcat_12 only once.
        if (categoryImageCache.containsKey(catId)) {
            result = categoryImageCache.get(catId);
        } else {
            result = context.getResources().getIdentifier("mapcat_" + String.valueOf(catId), "drawable", context.getPackageName());
            categoryImageCache.put(catId, result);
        }
        return result;
    }

    public int getNewCategoryImage(int catId) {
        // Not cached: every call looks up ic_cat<id> by name again, e.g. ic_cat12.
        return context.getResources().getIdentifier("ic_cat" + Integer.valueOf(catId).toString(), "drawable", context.getPackageName());
    }

}
