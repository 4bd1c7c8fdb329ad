/*
 * Exercises the in-guide search screen under Robolectric against a local hub server. Each test
 * installs offline POIs with TestMaps and may add online POIs to HubServer. It then builds
 * InGuideSearchActivity with a map id and a visible bounding box, types into the toolbar
 * SearchView, and reads the ViewPager's tabs. Searches answer off the main thread, so tab and
 * waitFor poll while idling the main looper, and they read a tab only after its progress bar
 * hides. setUp and tearDown give every test a fresh server address in the system property that
 * ElbedorHub reads.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.online.OnlineCategory;
import com.elbedor.android.lib.ui.fragments.InGuideSearchResultListFragment;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InGuideSearchActivityTest {

    @Before
    public void setUp() {
        // The address from HubServer.start() has to be in the property before the activity is
        // built, since its online tabs query whatever server the property names.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @After
    public void tearDown() {
        // Resetting the server and clearing the property keeps POIs and the address of one test
        // from reaching the next.
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void searchesTheMapTheRegionAndTheWorldOpensAHitAndShowsTheHitsOnTheMap() throws Exception {
        // Stift Melk also starts with "St", but tab 0 is expected to list only Staatsoper and
        // Stephansdom, so that offline POI must be left out of the map's results.
        TestMaps.install("original", 0,
                TestMaps.poi(1, "Stephansdom", 48.2085, 16.3731, 3f),
                TestMaps.poi(2, "Staatsoper", 48.2031, 16.3692, 4f),
                TestMaps.poi(3, "Prater", 48.2166, 16.3958, 5f),
                TestMaps.poi(4, "Stift Melk", 48.2279, 15.3327, 5f));
        // St Stephen's Green lies at 53.338/-6.259, far from the others, and the assertions expect
        // it only on tab 2, while Stadtpark appears on both tabs 1 and 2.
        HubServer.addPoi("{\"uniqueId\":11,\"name\":\"Stadtpark\",\"latitude\":48.2049,\"longitude\":16.3795,\"categoryId\":9}");
        HubServer.addPoi("{\"uniqueId\":12,\"name\":\"St Stephen's Green\",\"latitude\":53.338,\"longitude\":-6.259,\"categoryId\":9}");
        final Intent intent = new Intent().putExtra(InGuideSearchActivity.EXTRA_MAP_ID, TestMaps.VIENNA)
                .putExtra(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB, new VisibleMapAreaBBox(48.2, 16.37, 48.25, 16.3, 48.15, 16.44));
        // setup() runs the activity through create, start and resume, and the idle that follows
        // lets posted work finish before the toolbar menu is read.
        final InGuideSearchActivity activity = Robolectric.buildActivity(InGuideSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_frag_searchview).getActionView();
        final View categories = activity.findViewById(R.id.rl_container_category_list);
        final View results = activity.findViewById(R.id.rl_container_result_list);

        // With submit false, setQuery acts like typing. One character keeps the category list and
        // hides the results, while two characters at the next query swap them.
        search.setQuery("S", false);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        search.setQuery("St", false);
        assertEquals(View.VISIBLE, results.getVisibility());
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager holds three tabs: the map (0), the region (1) and the world (2).
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("[Stadtpark]", names(tab(activity, 1)));
        pager.setCurrentItem(0);
        // Staatsoper is listed before Stephansdom although Stephansdom was installed first, so
        // this order comes from the search and not from install order.
        assertEquals("[Staatsoper, Stephansdom]", names(tab(activity, 0)));
        pager.setCurrentItem(2);
        assertEquals("[Stadtpark, St Stephen's Green]", names(tab(activity, 2)));

        pager.setCurrentItem(0);
        final ListView list = (ListView) tab(activity, 0).getView().findViewById(R.id.list);
        // Row 1 of tab 0 is Stephansdom, which is why the started intent carries uniqueId 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        final ShadowActivity.IntentForResult poi = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PoiDetailActivity.class.getName(), poi.intent.getComponent().getClassName());
        // The detail screen is opened for a result with request code 222, the same code
        // SavesActivityTest expects when a saved place is opened.
        assertEquals(222, poi.requestCode);
        assertEquals(1, ((MapObject) poi.intent.getParcelableExtra("EXTRA_MAP_OBJECT")).getUniqueId());

        activity.findViewById(R.id.btnShowOnMap).performClick();
        final Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Tab 0 is current and holds two hits, so show-on-map sends exactly those two POIs.
        assertEquals(2, map.getParcelableArrayExtra("show_on_map_pois").length);
        assertTrue(map.getBooleanExtra("show_on_map", false));

        // Clearing the property while the activity lives makes the next online search on tab 2
        // unable to reach a server. Because that failure arrives asynchronously, waitFor polls
        // until tvOffline shows.
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
        pager.setCurrentItem(2);
        search.setQuery("Sta", false);
        final View offline = tab(activity, 2).getView().findViewById(R.id.tvOffline);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);

        // An empty query brings back the category shortcuts, just as a one-letter query does.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aCategoryShortcutListsThePlacesOfTheCategoryAndItsSubCategoriesOnlineAndOffline() throws Exception {
        final MapObjectIndexable pizzeria = TestMaps.poi(2, "Pizzeria Roma", 48.201, 16.37, 1f);
        final MapObjectIndexable cafe = TestMaps.poi(3, "Cafe Central", 48.21, 16.37, 1f);
        // Pizzeria Roma gets category 20101 and Cafe Central category 2. The shortcut in row 0 is
        // expected to list both on tab 0, while Albertina keeps the TestMaps default.
        pizzeria.categoryId = 20101;
        cafe.categoryId = 2;
        TestMaps.install("original", 0, cafe, TestMaps.poi(1, "Albertina", 48.204, 16.37, 1f), pizzeria);
        HubServer.addPoi("{\"uniqueId\":11,\"name\":\"Belvedere\",\"latitude\":48.19,\"longitude\":16.38,\"categoryIds\":[\"" + OnlineCategory.ONLINE_CATEGORY_ARTS_AND_ENTERTAINMENT + "\"]}");
        HubServer.addPoi("{\"uniqueId\":12,\"name\":\"Figlmueller\",\"latitude\":48.21,\"longitude\":16.38,\"categoryIds\":[\"" + OnlineCategory.ONLINE_CATEGORY_FOOD + "\"]}");
        // Pizza Mari carries a raw category id rather than an OnlineCategory constant, yet row 0
        // is expected to list it next to Figlmueller. Belvedere is expected on neither tab after
        // that tap.
        HubServer.addPoi("{\"uniqueId\":13,\"name\":\"Pizza Mari\",\"latitude\":48.22,\"longitude\":16.35,\"categoryIds\":[\"4bf58dd8d48988d1ca941735\"]}");
        final InGuideSearchActivity activity = Robolectric.buildActivity(InGuideSearchActivity.class, new Intent().putExtra(InGuideSearchActivity.EXTRA_MAP_ID, TestMaps.VIENNA)
                .putExtra(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB, new VisibleMapAreaBBox(48.2, 16.37, 48.25, 16.3, 48.15, 16.44))).setup().get();
        final ListView shortcuts = (ListView) activity.findViewById(R.id.rl_container_category_list).findViewById(R.id.list);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // A shortcut tap needs no query, and it fills the tabs just as typing does.
        shortcuts.performItemClick(shortcuts.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Figlmueller, Pizza Mari]", names(tab(activity, 1)));
        pager.setCurrentItem(0);
        assertEquals("[Pizzeria Roma, Cafe Central]", names(tab(activity, 0)));

        // Once the server is stopped, row 1's shortcut must still fill tab 1, here with only the
        // offline Albertina, instead of leaving it failed or loading.
        HubServer.stop();
        pager.setCurrentItem(1);
        shortcuts.performItemClick(shortcuts.getChildAt(1), 1, 1);
        assertEquals("[Albertina]", names(tab(activity, 1)));
    }

    @Test
    public void aNextPageOfAChangedQueryStaysOutOfTheNewList() throws Exception {
        final MapObjectIndexable[] stops = new MapObjectIndexable[25];
        // All 25 names start with "Stop", so "St" matches every one. The latitudes step by 0.0001,
        // so each POI has its own position.
        for (int i = 0; i < stops.length; i++) stops[i] = TestMaps.poi(100 + i, "Stop " + i, 48.2 + i / 10000.0, 16.37, 1f);
        TestMaps.install("original", 0, stops);
        final InGuideSearchActivity activity = Robolectric.buildActivity(InGuideSearchActivity.class, new Intent().putExtra(InGuideSearchActivity.EXTRA_MAP_ID, TestMaps.VIENNA)
                .putExtra(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB, new VisibleMapAreaBBox(48.2, 16.37, 48.25, 16.3, 48.15, 16.44))).setup().get();
        final SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_frag_searchview).getActionView();
        final List<Runnable> held = new ArrayList<>();
        // Every AsyncTask body is stored in held instead of run, so the test decides which search
        // page runs and in what order.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        search.setQuery("St", false);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        run(held, 0);
        run(held, 0);
        // After the first two held tasks run, tab 0 shows 20 of the 25 matches, and a further page
        // is still possible.
        assertEquals(20, tab(activity, 0).getItems().size());
        search.setQuery("Stop 1", false);
        // Two tasks are pending: the new "Stop 1" search and a later page of "St". Running the new
        // search first and then the stale page checks that the old page is not appended.
        assertEquals(2, held.size());
        run(held, 1);
        run(held, 0);
        // "Stop 1" matches Stop 1 and Stop 10 through Stop 19, which is 11 items, so the stale
        // page of "St" added nothing.
        assertEquals(11, tab(activity, 0).getItems().size());
    }

    @Test
    public void aFailedSearchEndsTheLoadingState() throws Exception {
        // The index file of map 5 is then overwritten with one entry whose uniqueId is not a
        // number, so the offline search fails. The tab must still hide pbEmpty, which tab() waits
        // for, and show tvEmpty.
        TestMaps.install(5, "original", 0);
        final MapProvider maps = MapProvider.getInstance();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(maps.getLocalMapDirectoryPath(), maps.getAvailableMap(5).getFileNamePrefix() + ".idx")))) {
            out.writeObject(new ArrayList<>(List.of(new HashMap<>(Map.of("uniqueId", "not a number")))));
        }
        final InGuideSearchActivity activity = Robolectric.buildActivity(InGuideSearchActivity.class, new Intent().putExtra(InGuideSearchActivity.EXTRA_MAP_ID, 5)
                .putExtra(InGuideSearchActivity.EXTRA_VISIBLE_MAP_AABB, new VisibleMapAreaBBox(48.21, 16.38, 48.25, 16.3, 48.15, 16.44))).setup().get();
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_frag_searchview).getActionView()).setQuery("St", false);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals(View.VISIBLE, tab(activity, 0).getView().findViewById(R.id.tvEmpty).getVisibility());
    }

    /** Runs the held search at the index, then the answers on the main thread. */
    private static void run(List<Runnable> held, int index) {
        // remove shifts the later entries down, so two calls with index 0 run the first two queued
        // tasks in their original order.
        held.remove(index).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the tab once its search has answered. */
    private static InGuideSearchResultListFragment tab(InGuideSearchActivity activity, int position) throws Exception {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // lets a tab be found even when it is not the one showing.
        final InGuideSearchResultListFragment tab = (InGuideSearchResultListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // pbEmpty stays visible while a search is loading, so it going away means the tab's items
        // are final.
        waitFor(() -> tab.getView().findViewById(R.id.pbEmpty).getVisibility() != View.VISIBLE);
        return tab;
    }

    private static String names(InGuideSearchResultListFragment tab) {
        final List<String> names = new ArrayList<>();
        for (MapObject mo : tab.getItems()) names.add(mo.getLocalizedName());
        return names.toString();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about 5 seconds, idling the main looper each round
     * so that callbacks posted from background threads run. One last idle and assert then fail the
     * test if the condition never held. The condition is also evaluated on every round, so any
     * side effects in it run repeatedly.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
