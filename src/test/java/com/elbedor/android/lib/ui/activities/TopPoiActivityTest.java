/*
 * Drives the top-places screen against a local hub server that is started before each test and
 * reset after it. The first test loads scored places inside the visible box page by page and opens
 * one of them. The second test cuts both the server and the network, so the screen hands over to
 * the no-map screen, whose retry and map-choice results are fed back to it. intent() builds the
 * extras that both tests start the screen with, and waitFor polls until background loads reach the
 * views.
 */
package com.elbedor.android.lib.ui.activities;

import static com.elbedor.android.lib.ui.activities.InGuideSearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.online.OnlineCategory;
import com.elbedor.android.lib.poi.GeoPoint;
import com.elbedor.android.lib.ui.adapters.TopPoiAdapter;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TopPoiActivityTest {

    /**
     * JSON for one hub place, filled in by String.format: unique id, name, latitude, longitude,
     * score and a single category id.
     */
    private static final String POI = "{\"uniqueId\":%d,\"name\":\"%s\",\"latitude\":%s,\"longitude\":%s,\"elbedorScore\":%d,\"categoryIds\":[\"%s\"]}";

    @Before
    public void setUp() {
        // The server's address goes into a system property for the app's hub client; tearDown
        // clears it so later tests do not inherit it.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @After
    public void tearDown() {
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void topPlacesOfTheVisibleBoxLoadPageByPageAndOpen() throws Exception {
        TestMaps.install("original", 0);
        // 110 food places along a line north of the centre, 0.0001 degrees apart and scored 1 to
        // 110, all inside the 48.15 to 48.25 latitude band that intent() gives the box.
        for (int i = 1; i <= 110; i++) {
            HubServer.addPoi(String.format(POI, i, "Place " + i, 48.2 + i / 10000.0, 16.37, i, OnlineCategory.ONLINE_CATEGORY_FOOD));
        }
        // The hotel lies inside the box with the highest score yet is never counted, and the
        // Eiffel Tower lies far outside the box, so the counts below show that both are left out.
        HubServer.addPoi(String.format(POI, 500, "Hotel", 48.2, 16.37, 999, OnlineCategory.ONLINE_CATEGORY_ID_HOTEL));
        HubServer.addPoi(String.format(POI, 501, "Eiffel Tower", 48.8584, 2.2945, 999, OnlineCategory.ONLINE_CATEGORY_ARTS_AND_ENTERTAINMENT));
        final TopPoiActivity activity = Robolectric.buildActivity(TopPoiActivity.class, intent(TestMaps.VIENNA, 48.2, 16.37)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_top_poi_list);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals("Vienna", ((TextView) activity.findViewById(R.id.top_poi_header_city)).getText().toString());
        // 101 rows: position 0 is not a place, so the first page holds 100 of the 110 food places,
        // led at position 1 by Place 110, which has the highest score.
        assertEquals(101, list.getAdapter().getItemCount());
        assertEquals("Place 110", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.top_poi_title)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click starts the detail screen for a result, and that screen carries the chosen
        // place as a parcelable extra.
        final ShadowActivity.IntentForResult place = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PoiDetailActivity.class.getName(), place.intent.getComponent().getClassName());
        assertEquals(110, ((MapObject) place.intent.getParcelableExtra("EXTRA_MAP_OBJECT")).getUniqueId());

        // Scrolling to the last row fetches the next page, which adds the remaining 10 places for
        // 111 rows.
        list.scrollToPosition(100);
        waitFor(() -> list.getAdapter().getItemCount() > 101);
        assertEquals(111, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutMapAndConnectionTheNoMapScreenOffersRetryAndTheDownloadedMapsWhoseFoodAndArtsPlacesAreListed() throws Exception {
        // Three local places: the pizzeria and Albertina get categories the list shows, while the
        // street Graben gets one it drops, as the row count of 3 below proves.
        final MapObjectIndexable pizzeria = TestMaps.poi(2, "Pizzeria Roma", 48.201, 16.37, 3f);
        final MapObjectIndexable street = TestMaps.poi(3, "Graben", 48.2, 16.37, 9f);
        pizzeria.categoryId = 20101;
        street.categoryId = 150101;
        TestMaps.install("original", 0, pizzeria, TestMaps.poi(1, "Albertina", 48.204, 16.37, 5f), street);
        // With the server stopped and no active network there is no online source, and the start
        // point 40.0, -3.7 with map id 0 lies away from the installed map.
        HubServer.stop();
        final ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final TopPoiActivity top = Robolectric.buildActivity(TopPoiActivity.class, intent(0, 40.0, -3.7)).setup().get();
        // With no map and no connection, the screen at once starts the no-map screen for a result;
        // that intent is reused to build both later instances.
        final Intent noMap = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(TopPlaceNoMapActivity.class.getName(), noMap.getComponent().getClassName());

        // The header names the offline case in which maps are installed; Retry finishes the screen
        // with RESULT_RETRY.
        final TopPlaceNoMapActivity retry = Robolectric.buildActivity(TopPlaceNoMapActivity.class, noMap).setup().get();
        assertEquals(retry.getString(R.string.cannot_search_offline_has_maps),
                ((TextView) retry.findViewById(R.id.tv_top_places_no_map_header)).getText().toString());
        retry.findViewById(R.id.btn_retry).performClick();
        assertEquals(TopPlaceNoMapActivity.RESULT_RETRY, shadowOf(retry).getResultCode());
        assertTrue(retry.isFinishing());

        final TopPlaceNoMapActivity choose = Robolectric.buildActivity(TopPlaceNoMapActivity.class, noMap).setup().get();
        final RecyclerView maps = (RecyclerView) choose.findViewById(R.id.rv_top_places_no_map_offline_maps);
        // The downloaded maps load in the background, so the test waits for the first row to
        // appear.
        waitFor(() -> maps.getChildCount() > 0);
        assertEquals("Vienna", ((TextView) maps.getChildAt(0).findViewById(R.id.tv_map_name)).getText().toString());
        maps.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen map's result is handed back to the top screen by hand, and the screen then
        // loads that map's places from local data.
        shadowOf(top).receiveResult(noMap, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitFor(() -> top.findViewById(R.id.top_poi_header_city) != null);
        assertEquals("Vienna", ((TextView) top.findViewById(R.id.top_poi_header_city)).getText().toString());
        final TopPoiAdapter places = (TopPoiAdapter) ((RecyclerView) top.findViewById(R.id.rv_top_poi_list)).getAdapter();
        // Three rows: one that is not a place, then Albertina and Pizzeria Roma in that order,
        // with Graben absent.
        waitFor(() -> places.getItemCount() == 3);
        assertEquals("Albertina", places.getItem(1).getLocalizedName());
        assertEquals("Pizzeria Roma", places.getItem(2).getLocalizedName());
    }

    private static Intent intent(int mapId, double lat, double lng) {
        // The box corners lie 0.05 degrees of latitude and 0.07 of longitude from the centre; for
        // 48.2, 16.37 they are 48.25/16.30 and 48.15/16.44.
        return new Intent().putExtra("EXTRA_MAP_ID", mapId).putExtra("EXTRA_VISIBLE_MAP_CENTER", new GeoPoint(lat, lng))
                .putExtra("EXTRA_SEARCH_VISIBLE_MAP_AREA_BBOX", new VisibleMapAreaBBox(lat, lng, lat + 0.05, lng - 0.07, lat - 0.05, lng + 0.07));
    }
}
