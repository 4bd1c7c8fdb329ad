/*
 * Checks SavesWorldwideActivity: one row per map with its count, a tap that returns the map to the
 * caller or, when opened from the drawer, starts SavesActivity, and a reload after a new save.
 * Saves are written to the content provider before the activity is built. Failing cover requests
 * to the hub server are counted to know when loading has settled, so the server is reset first to
 * count only this test's requests.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.elbedor.hubserver.HubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavesWorldwideActivityTest {

    @Test
    public void oneRowPerMapWithItsCountOpensOrReturnsTheMap() throws Exception {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        // Reset after start clears earlier requests and content, so requests() below counts only
        // this test.
        HubServer.reset();
        TestMaps.install("original", 0, TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f),
                TestMaps.poi(1002, "Albertina", 48.2045, 16.3682, 4f));
        SavesActivityTest.save(1001);
        SavesActivityTest.save(1002);
        // Two pins outside every map share the cover URL poi/0/..., whose failure must not break the delivery.
        for (String name : new String[]{"Beach house", "Harbour"}) {
            // The pins at 43.55/7.01 lie outside the installed map, so they form the "Worldwide
            // Saves" row with two places. Together with the two Vienna saves they make the total
            // of 4.
            final MapObject pin = MapObjectFactory.createUserPin(name, 43.55, 7.01);
            pin.setSaved(true);
            pin.persist(RuntimeEnvironment.getApplication().getContentResolver(), false);
        }

        final SavesWorldwideActivity activity = Robolectric.buildActivity(SavesWorldwideActivity.class).setup().visible().get();
        // Volley tries each cover three times (the stand-in answers 401); a fourth request for poi/0 is the fallback's.
        InGuideSearchActivityTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return HubServer.requests().stream().filter(r -> r.path.startsWith("poi/0/")).count() > 3;
        });
        assertEquals("4 saved places worldwide", activity.getTitle().toString());
        final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.fragment_saves_lv);
        // One row is the worldwide list and one is Vienna, and each shows 2 saved places.
        assertEquals(2, rows.getChildCount());
        assertEquals("Worldwide Saves", text(rows, 0, R.id.item_list_saves_worldwide_tv_name));
        assertEquals("2 saved places", text(rows, 0, R.id.item_list_saves_worldwide_tv_count));
        assertEquals("Vienna", text(rows, 1, R.id.item_list_saves_worldwide_tv_name));
        assertEquals("2 saved places", text(rows, 1, R.id.item_list_saves_worldwide_tv_count));

        rows.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Opened without the drawer extra, a tap returns the chosen map id with RESULT_OK and
        // finishes instead of starting a screen.
        assertEquals(TestMaps.VIENNA, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_MAP_ID", 0));

        final Intent fromDrawer = new Intent(activity, SavesWorldwideActivity.class).putExtra("saves_from_drawer", "saves_from_drawer");
        final SavesWorldwideActivity drawer = Robolectric.buildActivity(SavesWorldwideActivity.class, fromDrawer).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) drawer.findViewById(R.id.fragment_saves_lv)).getChildAt(0).performClick();
        final Intent saves = shadowOf(drawer).getNextStartedActivity();
        assertEquals(SavesActivity.class.getName(), saves.getComponent().getClassName());
        // From the drawer, row 0 (the worldwide list) starts SavesActivity with map id -1 and
        // passes the drawer extra through.
        assertEquals(-1, saves.getIntExtra(SavesActivity.EXTRA_MAP_ID, 0));
        assertEquals("saves_from_drawer", saves.getStringExtra("saves_from_drawer"));
    }

    @Test
    public void aReloadWithMoreMapsShowsThemAll() throws Exception {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        HubServer.reset();
        TestMaps.install("original", 0, TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f));
        SavesActivityTest.save(1001);
        final SavesWorldwideActivity activity = Robolectric.buildActivity(SavesWorldwideActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MapObject pin = MapObjectFactory.createUserPin("Beach house", 43.55, 7.01);
        pin.setSaved(true);
        pin.persist(RuntimeEnvironment.getApplication().getContentResolver(), false);

        // The pin is saved after the first load, and calling the fragment's onActivityResult with
        // RESULT_OK makes it reload. That reload now yields both the worldwide row and Vienna.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_saves_worldwide).onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.fragment_saves_lv);
        assertEquals(2, rows.getChildCount());
        assertEquals("Vienna", text(rows, 1, R.id.item_list_saves_worldwide_tv_name));
    }

    private static String text(RecyclerView rows, int row, int id) {
        // Reads the text of one view inside the laid-out child at the given row.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
