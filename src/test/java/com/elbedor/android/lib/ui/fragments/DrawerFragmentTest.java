/*
 * Exercises the drawer's guide rows through delete, update and article download. Each result is
 * checked in the row, in the downloaded-map list, in the renderer and on disk. A local hub server
 * is started before each test and serves only what the test puts on it, so a missing zip shows up
 * as an error. Menu actions go straight to the row's onMenuItemClick, and settle() drives the main
 * looper until the first row's download or unzip has ended, since that work runs off the main
 * thread.
 */
package com.elbedor.android.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;
import com.elbedor.android.lib.ui.views.DrawerMyGuideView;
import com.elbedor.android.maprenderergl.MapRendererGL;
import com.elbedor.hubserver.HubServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {
    /** Catalogue map replaced by TestMaps.VIENNA. */
    private static final int OLD_VIENNA = 5;

    @Before
    public void setUp() {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @After
    public void tearDown() {
        HubServer.reset();
        // The renderer is a singleton, so map 5 installed by a test is removed here; otherwise it
        // would still answer lookups in later tests.
        MapRendererGL.getInstance().removeMap(OLD_VIENNA);
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void drawerListsTheGuidesAndDeleteRemovesOneEverywhere() throws Exception {
        TestMaps.install("original", 0);
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.drawer_ll_guides);
        assertEquals(1, rows.getChildCount());
        final DrawerMyGuideView row = (DrawerMyGuideView) rows.getChildAt(0);
        assertEquals("Vienna", ((TextView) row.findViewById(R.id.drawer_tv_title)).getText().toString());
        // The renderer resolves the test coordinates to the installed map; after delete it answers
        // 0.
        assertEquals(TestMaps.VIENNA, MapRendererGL.getInstance().getMapIdAt(TestMaps.LAT, TestMaps.LNG));
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_iv_options).getVisibility());
        // In download mode the row hides its options icon.
        row.setData(TestMaps.VIENNA, DrawerMyGuideView.MODE_DOWNLOADING);
        assertEquals(View.GONE, row.findViewById(R.id.drawer_iv_options).getVisibility());

        // Delete removes the row, the map id from the provider, the map from the renderer and the
        // map's database file.
        row.onMenuItemClick(new RoboMenuItem(R.id.context_delete));
        assertEquals(0, rows.getChildCount());
        assertTrue(MapProvider.getInstance().getDownloadedMapIds().isEmpty());
        assertEquals(0, MapRendererGL.getInstance().getMapIdAt(TestMaps.LAT, TestMaps.LNG));
        assertFalse(new File(MapProvider.getInstance().getLocalMapDirectoryPath(), "vienna_7.ulmdb").exists());
    }

    @Test
    public void updateReplacesTheMapAndAZipTheServerLacksShowsTheError() throws Exception {
        TestMaps.install(OLD_VIENNA, "original", 0);
        final MapProvider mapProvider = MapProvider.getInstance();
        final File oldArticles = new File(mapProvider.getLocalWikiDirectoryPath(), MapProvider.getWikiFileName(null, OLD_VIENNA));
        // Puts an article file in the old map's wiki folder; a successful update must remove it.
        FileUtils.write(new File(oldArticles, "Stephansdom.html"), "Stephansdom", "UTF-8");
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.drawer_ll_guides);

        ((DrawerMyGuideView) rows.getChildAt(0)).onMenuItemClick(new RoboMenuItem(R.id.context_update));
        // The server holds no zip yet, so the update ends in the row's error state, which settle()
        // accepts because the progress bar is gone.
        final DrawerMyGuideView failed = settle(rows);
        assertEquals(activity.getString(R.string.drawer_item_state_error), ((TextView) failed.findViewById(R.id.drawer_tv_status)).getText().toString());
        // Cancelling the failed download hides the status area again.
        failed.findViewById(R.id.drawer_iv_cancel_download).performClick();
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.drawer_ll_status).getVisibility());

        // With the zip at the path the app asks for, the same update now succeeds.
        HubServer.put("v5_android/vienna_7_5.zip", TestMaps.zip(TestMaps.VIENNA), "application/zip");
        ((DrawerMyGuideView) rows.getChildAt(0)).onMenuItemClick(new RoboMenuItem(R.id.context_update));
        // The row now shows the new map id, which replaces the old one in the provider and the
        // renderer; the old articles, the old database and the downloaded zip are all gone.
        assertEquals(TestMaps.VIENNA, settle(rows).getMapId());
        assertEquals(Collections.singletonList(TestMaps.VIENNA), mapProvider.getDownloadedMapIds());
        assertEquals(TestMaps.VIENNA, MapRendererGL.getInstance().getMapIdAt(TestMaps.LAT, TestMaps.LNG));
        assertFalse(oldArticles.exists());
        assertFalse(new File(mapProvider.getLocalMapDirectoryPath(), "vienna_5.ulmdb").exists());
        assertFalse(new File(mapProvider.getLocalMapDirectoryPath(), "vienna_7_5.zip").exists());
    }

    @Test
    public void downloadArticlesInstallsAndNormalizesThemAndCancelLeavesNoFiles() throws Exception {
        TestMaps.install(OLD_VIENNA, "original", 0);
        final MapProvider mapProvider = MapProvider.getInstance();
        // The old map's database gets a table listing one article with normalized set to 0, for
        // the download to work on.
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(mapProvider.getLocalMapDirectoryPath() + "vienna_5.ulmdb", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE wikipedia (elbedor_id INTEGER, uri_en TEXT, score INTEGER, normalized INTEGER)");
        db.execSQL("INSERT INTO wikipedia VALUES (1, 'Stephansdom.html', 3, 0)");
        db.close();
        final File zipped = Files.createTempDirectory("wiki").toFile();
        // The zip's folder name matches the one the app unpacks, and the en dash is a character
        // the normalization must turn into an HTML entity.
        FileUtils.write(new File(zipped, "wikipedia_5_en/Stephansdom.html"), "Stephansdom \u2013 Wien", "UTF-8");
        HubServer.put("v5_android/wikipedia_5_en.zip", TestMaps.zip(zipped), "application/zip");
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.drawer_ll_guides);

        synchronized (HubServer.class) { // the stand-in answers no request meanwhile, so the cancel comes during the download
            ((DrawerMyGuideView) rows.getChildAt(0)).onMenuItemClick(new RoboMenuItem(R.id.context_download_articles));
            // The cancel is clicked while the request is still blocked, so it lands during the
            // download.
            rows.getChildAt(0).findViewById(R.id.drawer_iv_cancel_download).performClick();
        }
        // After the cancel the status area is gone, no wiki counts as available and the partial
        // zip has been deleted.
        settle(rows);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.drawer_ll_status).getVisibility());
        assertFalse(mapProvider.isWikiAvailable(OLD_VIENNA));
        assertFalse(new File(mapProvider.getLocalWikiDirectoryPath(), "wikipedia_5_en.zip").exists());

        // the normalization runs on devices older than Honeycomb
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD);
        ((DrawerMyGuideView) rows.getChildAt(0)).onMenuItemClick(new RoboMenuItem(R.id.context_download_articles));
        // Normalization runs in LaunchActivity.normalizeTask, which can still be running after the
        // row settles, so the test joins it before reading the file.
        settle(rows);
        LaunchActivity.normalizeTask.join();
        assertTrue(mapProvider.isWikiAvailable(OLD_VIENNA));
        // The en dash is written out as the numeric entity &#8211;.
        assertEquals("Stephansdom &#8211; Wien", FileUtils.readFileToString(new File(mapProvider.getLocalLocalizedWikiDirectoryPath(OLD_VIENNA), "Stephansdom.html"), "UTF-8"));
    }

    /** Runs the main looper until the first row neither downloads nor unzips, and returns it. */
    private static DrawerMyGuideView settle(LinearLayout rows) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs the work that background threads have posted to the main thread, such as row
            // status updates.
            shadowOf(Looper.getMainLooper()).idle();
            final DrawerMyGuideView row = (DrawerMyGuideView) rows.getChildAt(0);
            // A hidden status area means the work is done or cancelled; a visible status with a
            // hidden progress bar is the error state.
            if (row.findViewById(R.id.drawer_ll_status).getVisibility() == View.GONE || row.findViewById(R.id.drawer_pb_download).getVisibility() == View.GONE) return row;
            Thread.sleep(20);
        }
        fail("the download did not end");
        return null;
    }
}
