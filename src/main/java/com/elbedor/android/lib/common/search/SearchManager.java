/*
 * Runs one search page off the UI thread and delivers it to a SearchResultListener. Each page
 * first asks the category index which category ids the text names. Region and worldwide searches
 * then query the online index; if that throws or times out, the downloaded maps' offline index is
 * searched instead, and its results are filtered, sorted and sliced to the page locally. The
 * resulting ElbedorSearchResult carries a callable for the next page, which callers pass back to
 * search(Callable, listener).
 */
package com.elbedor.android.lib.common.search;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.algolia.search.Hit;
import com.algolia.search.Index;
import com.algolia.search.SearchQuery;
import com.elbedor.algolia.model.MapObjectCategoriesIndexable;
import com.elbedor.algolia.model.MapObjectCategoriesIndexableListener;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.db.OnlineCategorySingleton;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PoiComparator;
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

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs searches off the UI thread. Distance searches use the offline index of the maps at the
 * location; region and worldwide searches ask the online index and fall back to the offline
 * result when it fails or takes longer than the query's time limit. Text that matches category names
 * in the category index also finds the places of those categories and their sub-categories.
 */
public class SearchManager {

    /**
     * Maps the predefined categories to online category ids; a category without an entry gives
     * null from get.
     */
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

    /**
     * Created lazily on the first call; synchronized so only one instance is ever made.
     */
    public static synchronized SearchManager getInstance() {
        if (instance == null) instance = new SearchManager();
        return instance;
    }

    /**
     * Starts at page 0; later pages come from the callable in each result.
     */
    public AsyncTask<?, ?, ?> search(final ElbedorSearchQuery query, SearchResultListener listener) {
        return search(() -> search(query, 0), listener);
    }

    /** Calls back on the UI thread unless the task was cancelled. */
    public AsyncTask<?, ?, ?> search(final Callable<ElbedorSearchResult> nextPage, final SearchResultListener listener) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets several searches run in parallel
        // instead of queuing behind other AsyncTasks.
        return new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return nextPage.call();
                } catch (Exception e) {
                    // The exception is returned as the result rather than thrown, so onPostExecute
                    // can hand it to onError on the UI thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Anything that is not a result is the exception returned by doInBackground.
                if (result instanceof ElbedorSearchResult) listener.onResult((ElbedorSearchResult) result);
                else listener.onError((Exception) result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ElbedorSearchResult search(final ElbedorSearchQuery q, final int page) throws Exception {
        final ContentResolver cr = CityMaps2GoApplication.get().getContentResolver();
        // Computed once per page and used both by the online parameters and by the offline
        // fallback.
        final Set<String> named = namedCategoryIds(q.query);
        List<MapObject> hits = new ArrayList<>();
        // -1 marks that no online answer was read. It leaves -1 only once nbHits is parsed, and
        // that alone decides online below.
        int total = -1;
        // Distance searches never go online.
        if (q.searchType != ElbedorSearchQuery.SearchType.SEARCH_TYPE_DISTANCE) {
            final Future<JSONObject> answer = OnlineAlgoliaManager.getInstance().search(onlineParams(q, page, named));
            try {
                // A positive limit waits that many milliseconds, after which a TimeoutException
                // drops to the offline path; zero or less waits without limit.
                final JSONObject json = q.onlineTimeLimit > 0 ? answer.get(q.onlineTimeLimit, TimeUnit.MILLISECONDS) : answer.get();
                final JSONArray found = json.getJSONArray("hits");
                for (int i = 0; i < found.length(); i++) {
                    // Hits the factory returns as null are skipped, so a page can hold fewer hits
                    // than the answer's hits array.
                    final MapObject mo = MapObjectFactory.createFromOnlineAlgolia(new OnlineAlgoliaMapObject(found.getJSONObject(i).toString()), cr);
                    if (mo != null) hits.add(mo);
                }
                total = json.getInt("nbHits");
            } catch (Exception e) {
                // Interrupts the request if it is still running, so a timed-out query doesn't keep
                // its pool thread busy.
                answer.cancel(true);
                Logger.w("SearchManager.search", "online search failed, searching offline", e);
            }
        }
        final boolean online = total >= 0;
        if (!online) {
            final List<MapObject> all = searchOffline(q, named);
            total = all.size();
            // The whole offline result is sliced locally. With 45 hits and 20 per page, page 2 is
            // subList(40, 45) and page 3 is subList(45, 45), which is empty; min keeps both bounds
            // within the size.
            hits = all.subList(Math.min(page * q.hitsPerPage, total), Math.min((page + 1) * q.hitsPerPage, total));
        }
        // Online hits get their distance here, including worldwide searches that have a location;
        // offline hits near a point already have it and get it set again.
        if (q.lat != null) {
            for (MapObject mo : hits) mo.setDistance(new GeoPoint(q.lat, q.lng));
        }
        // The number of hits this page would cover if every page so far were full.
        int retrieved = (page + 1) * q.hitsPerPage;
        // A maxHitsToRetrieve above zero caps the total, which limits both the hits kept and the
        // last-page test.
        if (q.maxHitsToRetrieve > 0) total = Math.min(total, q.maxHitsToRetrieve);
        final List<Object> results = new ArrayList<>();
        for (MapObject mo : hits) {
            // Stops once the running count reaches the capped total: with 20 per page, page 1 and
            // a total of 35, at most 15 hits are added.
            if (results.size() + page * q.hitsPerPage >= total) break;
            // With placeResults each hit is cast to PublicPersistableMapObject to build a Place.
            results.add(q.placeResults ? new Place((PublicPersistableMapObject) mo) : mo);
        }
        // This is the last page when it reaches the total: page 1 at 20 per page covers 40, and 40
        // >= 35. The callable reruns the same query for page + 1.
        return new ElbedorSearchResult(q, results, online, retrieved >= total, () -> search(q, page + 1));
    }

    /** Text naming categories asks for the places of their online categories (and sub-categories) instead. */
    private static JSONObject onlineParams(ElbedorSearchQuery q, int page, Set<String> named) throws Exception {
        // Starts with the online ids of the query's own categories.
        final JSONArray ids = new JSONArray();
        for (Category.PredefinedAbstractCategory c : q.categories) ids.put(ONLINE_IDS.get(c));
        // Adds each online category that, itself or through any ancestor, has an old category id
        // among the named ids; break adds it only once.
        for (OnlineCategory c : OnlineCategorySingleton.getInstance().getCategories()) {
            for (OnlineCategory p = c; p != null; p = p.getParentCategory()) {
                if (p.getOldCategoryId() != null && named.contains(p.getOldCategoryId().toString())) {
                    ids.put(c.getCategoryId());
                    break;
                }
            }
        }
        // Only named-category matches can make the array longer than the query's categories. In
        // that case the text is sent empty, so the categories alone choose the hits.
        final boolean byCategory = ids.length() > q.categories.size();
        final JSONObject params = new JSONObject().put("query", byCategory ? "" : q.query).put("page", page).put("hitsPerPage", q.hitsPerPage);
        // Worldwide searches get no location constraint even when a location is set; otherwise the
        // radius and precision go with the point.
        if (q.lat != null && q.searchType != ElbedorSearchQuery.SearchType.SEARCH_TYPE_WORLDWIDE) {
            params.put("aroundLatLng", q.lat + "," + q.lng).put("aroundRadius", q.radius).put("aroundPrecision", q.precision);
        }
        // Left out when there are no ids, so the search is then not limited to categories.
        if (ids.length() > 0) params.put("categories", ids);
        return params;
    }

    /** The (offline) ids of the categories in the category index whose names match the text; none for no text. */
    private static Set<String> namedCategoryIds(String text) {
        final Set<String> ids = new HashSet<>();
        // Empty text names no category, and the index is not opened.
        if (text.isEmpty()) return ids;
        try {
            // The category-name index is the one for the current UI language, so the text matches
            // names in that language.
            final Index<MapObjectCategoriesIndexable> index = new Index<>(new MapObjectCategoriesIndexableListener(),
                    MapProvider.getInstance().getCategoryNamesDbPathAlgolia(DeviceHelper.getCurrentUILanguageConstant()), MapObjectCategoriesIndexable.class);
            // Collects each hit's tagID as a string. These strings are later compared with
            // getOldCategoryId().toString() and getCategoryIdString().
            for (Hit<MapObjectCategoriesIndexable> hit : index.search(new SearchQuery(text)).hits) ids.add(hit.userData.tagID);
            index.stop();
        } catch (FileNotFoundException e) {
            // A missing index file is logged, not thrown, and the search goes on with whatever ids
            // were found.
            Logger.w("SearchManager.namedCategoryIds", "no category index", e);
        }
        return ids;
    }

    /**
     * All matching places of the maps at the location (of every map without one): those whose names
     * match and those of the named categories; by relevance without text, else by distance around a point.
     */
    private static List<MapObject> searchOffline(final ElbedorSearchQuery q, final Set<String> named) {
        final MapProvider mapProvider = MapProvider.getInstance();
        // Searches that have a location and are not worldwide search only the maps at that point;
        // all others search every downloaded map.
        final boolean around = q.lat != null && q.searchType != ElbedorSearchQuery.SearchType.SEARCH_TYPE_WORLDWIDE;
        final List<Integer> mapIds = around ? mapProvider.getDownloadedMapIdsAt(q.lat, q.lng) : mapProvider.getDownloadedMapIds();
        // Each chosen category adds its online id and, when known, its old id, so both online and
        // offline places can match in inCategories.
        final Set<String> included = new HashSet<>();
        for (Category.PredefinedAbstractCategory p : q.categories) {
            final OnlineCategory online = OnlineCategorySingleton.getInstance().getCategory(ONLINE_IDS.get(p));
            included.add(ONLINE_IDS.get(p));
            if (online != null && online.getOldCategoryId() != null) included.add(online.getOldCategoryId().toString());
        }
        final List<MapObject> hits = new ArrayList<>();
        for (int mapId : mapIds) {
            final List<MapObject> found = PoiProvider.getInstance().search(mapId, q.query);
            // When categories are named, every place of the map (empty text) that lies in one of
            // them is added, unless the text search already found it by unique id.
            if (!named.isEmpty()) {
                final Set<Long> ids = new HashSet<>();
                for (MapObject mo : found) ids.add(mo.getUniqueId());
                for (MapObject mo : PoiProvider.getInstance().search(mapId, "")) {
                    if (!ids.contains(mo.getUniqueId()) && inCategories(mo, named)) found.add(mo);
                }
            }
            for (MapObject mo : found) {
                if (around) mo.setDistance(new GeoPoint(q.lat, q.lng));
                // Keeps a place if it lies within the radius (only when searching around a point
                // with a radius set) and belongs to one of the chosen categories (only when any
                // are chosen).
                if ((!around || q.radius == null || mo.getDistance() <= q.radius) && (included.isEmpty() || inCategories(mo, included))) hits.add(mo);
            }
        }
        // Without text, places are sorted by relevance; with text around a point, nearest first.
        // With text and no point they keep the order the maps and the provider returned.
        if (q.query.isEmpty()) {
            Collections.sort(hits, new PoiComparator(PoiProvider.SortBy.RELEVANCE));
        } else if (around) {
            Collections.sort(hits, new PoiComparator(PoiProvider.SortBy.DISTANCE));
        }
        return hits;
    }

    /**
     * Whether one of the place's categories, or a parent of it, has one of the ids: an online id, or an
     * offline one (an offline place is in an online category whose old category id it has).
     */
    private static boolean inCategories(MapObject mo, Set<String> ids) {
        // Walks each category up through its parents, so a place in a sub-category matches its
        // ancestor's id; a place without categories never matches.
        for (Category cat : mo.getCategories()) {
            for (Category c = cat; c != null; c = c.getParentCategory()) {
                if (ids.contains(c.getCategoryIdString())) return true;
            }
        }
        return false;
    }
}
