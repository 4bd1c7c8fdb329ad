/*
 * Checks SavesActivity: listing a map's saves, opening one, swipe to unsave with undo, the empty
 * screen that links to the worldwide list, and that a cached row thumbnail does not cause extra
 * list refreshes. setUp installs two Vienna POIs, and save, which other test classes also call,
 * marks one as saved through the content provider. The list is read through its items, and swipe
 * sends a synthetic drag gesture.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.hubserver.HubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SavesActivityTest {

    /**
     * Base64 text that the image test decodes and serves as image/png at the thumbnail path of POI
     * 1001.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        TestMaps.install("original", 0, TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f),
                TestMaps.poi(1002, "Albertina", 48.2045, 16.3682, 4f));
    }

    /**
     * Fetches the POI from PoiProvider, marks it saved and persists it through the application's
     * resolver, so every screen reading saves from the database sees it.
     */
    static void save(long uniqueId) {
        final MapObject mo = PoiProvider.getInstance().getMapObjectByUniqueId(TestMaps.VIENNA, uniqueId);
        mo.setSaved(true);
        mo.persist(RuntimeEnvironment.getApplication().getContentResolver(), false);
    }

    @Test
    public void savesOfAMapAreListedOpenedSwipedAwayAndUndone() throws Exception {
        save(1001);
        save(1002);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavesActivity.class)
                .putExtra(SavesActivity.EXTRA_MAP_ID, TestMaps.VIENNA).putExtra("saves_from_drawer", "test");
        // visible() gives the list a layout, which getChildAt and the touch events of the swipe
        // need.
        final SavesActivity activity = Robolectric.buildActivity(SavesActivity.class, intent).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.fragment_saves_lv_observable);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved places in Vienna", activity.getTitle().toString());
        assertEquals("Stephansdom", title(list, 0));
        assertEquals("Albertina", title(list, 1));
        // Both saves are in Vienna, so the worldwide count is also 2.
        assertEquals("2 saved places worldwide",
                ((TextView) activity.findViewById(R.id.view_btn_saves_worldwide_title)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 0);
        final ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.elbedor.android.lib.ui.activities.PoiDetailActivity", detail.intent.getComponent().getClassName());
        assertEquals(1002, ((MapObject) detail.intent.getParcelableExtra("EXTRA_MAP_OBJECT")).getUniqueId());
        assertEquals("saved places", detail.intent.getStringExtra("EXTRA_CAME_FROM"));
        // Row 1 is Albertina, uniqueId 1002. It opens the detail screen for a result with request
        // code 222 and passes "saved places" as where it came from.
        assertEquals(222, detail.requestCode);

        swipe(list, list.getChildAt(0));
        // Footer views are subtracted so the count covers saved places only: one after the swipe.
        // The database agrees, with one save left.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Albertina", title(list, 0));
        assertEquals(1, HubDb.querySaves(cr, false).size());

        // The undo control is found by its "undo" tag anywhere in the window. Tapping it restores
        // both the row and the save.
        activity.getWindow().getDecorView().findViewWithTag("undo").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stephansdom", title(list, 0));
        assertEquals(2, HubDb.querySaves(cr, false).size());
    }

    @Test
    public void withNoSavesInTheMapTheEmptyScreenLinksToTheWorldwideList() {
        save(1001);
        // Without a map id the screen shows the empty state, and with a single save the link text
        // reads "1 saved place worldwide".
        final ActivityController<SavesActivity> controller = Robolectric.buildActivity(SavesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SavesActivity.class).putExtra("saves_from_drawer", "test")).setup();
        final SavesActivity activity = controller.get();
        final TextView other = (TextView) activity.findViewById(R.id.fragment_saves_no_saves_in_map_other_guides);
        assertEquals("1 saved place worldwide", other.getText().toString());

        other.performClick();
        final ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SavesWorldwideActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(SavesActivity.REQUEST_SAVES_WORLDWIDE, next.requestCode);

        // The map chosen there replaces the empty screen with its saves.
        shadowOf(activity).receiveResult(next.intent, SavesActivity.RESULT_OK,
                new Intent().putExtra(SavesActivity.EXTRA_MAP_ID, TestMaps.VIENNA));
        // pause and resume let the activity apply the received map id and replace the empty screen
        // with that map's list.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.fragment_saves_lv_observable);
        assertEquals("Stephansdom", title(list, 0));
    }

    @Test
    public void aRedrawOfARowWhoseImageIsCachedRefreshesTheListOnce() throws Exception {
        HubServer.put("poi/1001/160x120", Base64.getDecoder().decode(PNG), "image/png");
        save(1001);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavesActivity.class)
                .putExtra(SavesActivity.EXTRA_MAP_ID, TestMaps.VIENNA).putExtra("saves_from_drawer", "test");
        final ListView list = (ListView) Robolectric.buildActivity(SavesActivity.class, intent).setup().visible().get().findViewById(R.id.fragment_saves_lv_observable);
        // Each poll also idles 100 ms of looper time so image loading can post its result. The
        // wait ends once the row shows a BitmapDrawable, meaning the image is now cached.
        InGuideSearchActivityTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) list.getChildAt(0).findViewById(R.id.iv_save_list_image)).getDrawable() instanceof BitmapDrawable;
        });
        final int[] refreshes = {0};
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the observer goes on the
        // wrapped adapter, which is the one whose refreshes count.
        final BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // A redraw finds the image cached; its immediate answer refreshes the list no more.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The single change counted is the test's own notify, so the cached image, answered at
        // once, must not trigger another.
        assertEquals(1, refreshes[0]);
    }

    private static String title(ListView list, int position) {
        return ((MapObject) list.getItemAtPosition(position)).getLocalizedName();
    }

    private static void swipe(ListView list, View row) {
        // The drag goes down at x=10, moves to 60 and then to width-10 over 150 ms, and lifts
        // there. The one-second idle that follows lets the swipe finish and the row be removed.
        final long t = SystemClock.uptimeMillis();
        final float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
