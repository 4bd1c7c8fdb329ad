/*
 * Tests the launcher's one-time app setup and the map screen's reaction to a renderer error under
 * Robolectric. Each test resets LaunchActivity's static setupDone flag through reflection so setup
 * runs again as in a new process, and it points the hub client at HubServer, which tearDown resets
 * and unregisters. The first test checks what setup leaves behind: wiki and map files, renderer,
 * billing state, the downloaded promo JSON and the app-start counters. It also checks the hand-off
 * to MapActivity. The other tests cover a map whose country row is missing and the support dialog.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;
import com.elbedor.android.maprenderergl.MapRendererGL;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchActivityTest {

    /** The setup runs once per process; each test here is a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        final Field setupDone = LaunchActivity.class.getDeclaredField("setupDone");
        setupDone.setAccessible(true);
        setupDone.set(null, false);
        // HubServer.start() returns the address the hub client reads from this property.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @After
    public void tearDown() {
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void launcherSetsUpTheAppCountsTheStartAndOpensTheMap() throws Exception {
        // The launcher downloads this whitelist file, and its body is later expected in the
        // promoJson preference.
        HubServer.put("CMTGSIMWhiteList-Android.json", "{\"promo\":1}".getBytes(), "application/json");
        final AppLaunchActivity launcher = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(new File(MapProvider.getInstance().getLocalWikiDirectoryPath(), "article.css").exists());
        assertTrue(new File(MapProvider.getAvailableMapsDbPath(app)).exists());
        assertNotNull(MapRendererGL.getInstance());
        assertFalse(MapProvider.hasPlusPackage(app));
        assertTrue(MapProvider.getInstance().isBillingReady());
        assertEquals(MapActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher's job ends by forwarding to MapActivity and finishing itself.
        assertTrue(launcher.isFinishing());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The promo download is asynchronous. The loop polls up to 100 times at 50 ms, about 5 s,
        // and runs the main looper each time so that posted results are applied.
        for (int i = 0; i < 100 && !prefs.contains("promoJson"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"promo\":1}", prefs.getString("promoJson", null));
        final long firstStart = prefs.getLong("firstappstart", 0);
        assertEquals(1, prefs.getInt("appstarts", 0));
        assertTrue(firstStart > 0);
        // The second launch keeps setupDone set and does not reset it, yet it still counts a
        // start: appstarts rises to 2 while the first-start time stays the same.
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        assertEquals(2, prefs.getInt("appstarts", 0));
        assertEquals(firstStart, prefs.getLong("firstappstart", 0));
    }

    @Test
    public void aDownloadedMapWhoseCountryHasNoRowStillLoads() throws Exception {
        // Installs the test map, then deletes its country's row from the available-maps database.
        // The launch must still reach MapActivity rather than fail on the missing row.
        TestMaps.install("original", 0);
        final SQLiteDatabase available = SQLiteDatabase.openDatabase(MapProvider.getInstance().getAvailableMapsDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        available.delete("COUNTRIES", "COUNTRY_ID=?", new String[]{MapProvider.getInstance().getAvailableMap(TestMaps.VIENNA).getCountry()});
        available.close();
        final AppLaunchActivity launcher = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();
        assertEquals(MapActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rendererErrorShowsTheSupportDialog() {
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The reported error text contains a newline, but the dialog shows the generic
        // native_crash string filled with the app name, not the error itself.
        MapRendererGL.reportError("shader failed\nline 3");
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.native_crash, map.getString(R.string.app_name)), shadowOf(dialog).getMessage().toString());
        // The negative button on the support dialog closes the map screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
    }
}
