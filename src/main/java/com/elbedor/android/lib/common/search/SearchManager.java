package com.elbedor.android.lib.common.search;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.GeoPoint;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.elbedor.android.lib.model.mapobject.PublicPersistableMapObject;
import com.elbedor.android.lib.model.mapobject.onlinealgolia.OnlineAlgoliaMapObject;
import com.elbedor.android.lib.model.online.OnlineCategory;
import com.elbedor.android.lib.poi.entities.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs searches off the UI thread. Distance searches use the offline index of the maps at the
 * location; region and worldwide searches ask the online index and fall back to the offline
 * result when it fails or takes longer than the query's time limit.
 */
public class SearchManager {

    private static final EnumMap<Category.PredefinedAbstractCategory, String> ONLINE_IDS = new EnumMap<>(Category.PredefinedAbstractCategory.class);

    static {
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.HOTEL, OnlineCategory.ONLINE_CATEGORY_ID_HOTEL);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.WIKI, OnlineCategory.ONLINE_CATEGORY_WIKI);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.SUBWAY_ENTRANCE, OnlineCategory.ONLINE_CATEGORY_SUBWAY_ENTRANCE);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.PROFESSIONAL_AND_OTHER_PLACES, OnlineCategory.ONLINE_CATEGORY_PROFESSIONAL_AND_OTHER_PLACES);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.FOOD, OnlineCategory.ONLINE_CATEGORY_FOOD);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.NIGHTLIFE_SPOT, OnlineCategory.ONLINE_CATEGORY_NIGHTLIFE_SPOT);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.OUTDOOR_AND_RECREATION, OnlineCategory.ONLINE_CATEGORY_OUTDOOR_AND_RECREATION);
        ONLINE_IDS.put(Category.PredefinedAbstractCategory.ARTS_AND_ENTERTAINMENT, OnlineCategory.ONLINE_CATEGORY_ARTS_AND_ENTERTAINMENT);
    }

    private static SearchManager instance;

    public static synchronized SearchManager getInstance() {
        if (instance == null) instance = new SearchManager();
        return instance;
    }

    public AsyncTask<?, ?, ?> search(final ElbedorSearchQuery query, SearchResultListener listener) {
        return search(() -> search(query, 0), listener);
    }

    /** Calls back on the UI thread unless the task was cancelled. */
    public AsyncTask<?, ?, ?> search(final Callable<ElbedorSearchResult> nextPage, final SearchResultListener listener) {
        return new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return nextPage.call();
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof ElbedorSearchResult) listener.onResult((ElbedorSearchResult) result);
                else listener.onError((Exception) result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ElbedorSearchResult search(final ElbedorSearchQuery q, final int page) throws Exception {
        final ContentResolver cr = CityMaps2GoApplication.get().getContentResolver();
        List<MapObject> hits = new ArrayList<>();
        int total = -1;
        if (q.searchType != ElbedorSearchQuery.SearchType.SEARCH_TYPE_DISTANCE) {
            final Future<JSONObject> answer = OnlineAlgoliaManager.getInstance().search(onlineParams(q, page));
            try {
                final JSONObject json = q.onlineTimeLimit > 0 ? answer.get(q.onlineTimeLimit, TimeUnit.MILLISECONDS) : answer.get();
                final JSONArray found = json.getJSONArray("hits");
                for (int i = 0; i < found.length(); i++) {
                    final MapObject mo = MapObjectFactory.createFromOnlineAlgolia(new OnlineAlgoliaMapObject(found.getJSONObject(i).toString()), cr);
                    if (mo != null) hits.add(mo);
                }
                total = json.getInt("nbHits");
            } catch (Exception e) {
                answer.cancel(true);
                Logger.w("SearchManager.search", "online search failed, searching offline", e);
            }
        }
        final boolean online = total >= 0;
        if (!online) {
            final List<MapObject> all = searchOffline(q);
            total = all.size();
            hits = all.subList(Math.min(page * q.hitsPerPage, total), Math.min((page + 1) * q.hitsPerPage, total));
        }
        if (q.lat != null) {
            for (MapObject mo : hits) mo.setDistance(new GeoPoint(q.lat, q.lng));
        }
        int retrieved = (page + 1) * q.hitsPerPage;
        if (q.maxHitsToRetrieve > 0) total = Math.min(total, q.maxHitsToRetrieve);
        final List<Object> results = new ArrayList<>();
        for (MapObject mo : hits) {
            if (results.size() + page * q.hitsPerPage >= total) break;
            results.add(q.placeResults ? new Place((PublicPersistableMapObject) mo) : mo);
        }
        return new ElbedorSearchResult(q, results, online, retrieved >= total, () -> search(q, page + 1));
    }

    private static JSONObject onlineParams(ElbedorSearchQuery q, int page) throws Exception {
        final JSONObject params = new JSONObject().put("query", q.query).put("page", page).put("hitsPerPage", q.hitsPerPage);
        if (q.lat != null && q.searchType != ElbedorSearchQuery.SearchType.SEARCH_TYPE_WORLDWIDE) {
            params.put("aroundLatLng", q.lat + "," + q.lng).put("aroundRadius", q.radius).put("aroundPrecision", q.precision);
        }
        if (!q.categories.isEmpty()) {
            final JSONArray ids = new JSONArray();
            for (Category.PredefinedAbstractCategory c : q.categories) ids.put(ONLINE_IDS.get(c));
            params.put("categories", ids);
        }
        return params;
    }

    /** All matching places of the maps at the location (of every map without one), ranked. */
    private static List<MapObject> searchOffline(final ElbedorSearchQuery q) {
        final MapProvider mapProvider = MapProvider.getInstance();
        final boolean around = q.lat != null && q.searchType != ElbedorSearchQuery.SearchType.SEARCH_TYPE_WORLDWIDE;
        final List<Integer> mapIds = around ? mapProvider.getDownloadedMapIdsAt(q.lat, q.lng) : mapProvider.getDownloadedMapIds();
        final List<MapObject> hits = new ArrayList<>();
        for (int mapId : mapIds) {
            for (MapObject mo : PoiProvider.getInstance().search(mapId, q.query)) {
                if (around) mo.setDistance(new GeoPoint(q.lat, q.lng));
                if ((!around || q.radius == null || mo.getDistance() <= q.radius) && inCategories(q, mo)) hits.add(mo);
            }
        }
        if (q.query.isEmpty()) {
            Collections.sort(hits, (a, b) -> Float.compare(b.getScore(), a.getScore()));
        }
        if (around && q.precision != null) {
            final int precision = Math.max(1, q.precision);
            Collections.sort(hits, Comparator.comparingLong(mo -> (long) (mo.getDistance() / precision)));
        }
        return hits;
    }

    private static boolean inCategories(ElbedorSearchQuery q, MapObject mo) {
        if (q.categories.isEmpty()) return true;
        for (Category cat : mo.getCategories()) {
            for (Category c = cat; c != null; c = c.getParentCategory()) {
                if (c.isWikiCategory() && q.categories.contains(Category.PredefinedAbstractCategory.WIKI)) return true;
                for (Category.PredefinedAbstractCategory p : q.categories) {
                    if (ONLINE_IDS.get(p).equals(c.getCategoryIdString())) return true;
                }
            }
        }
        return false;
    }
}
