/*
 * Checks how MapProvider registers a map whose files TestMaps writes, with a local hub server
 * supplying style archives. setUp points the hub client at a freshly started HubServer, and
 * tearDown resets the server and clears the address. The tests follow a map through style
 * download, renderer lookup and saved camera, then cover a setup whose style the server lacks, and
 * check that lookups release what they open.
 */
package com.elbedor.android.lib.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.maprenderergl.MapRendererGL;
import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MapProviderTest {
    private Context app;
    private MapRendererGL renderer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // HubServer.start() returns the base address that the hub client reads from this property,
        // so the property is set before anything contacts the hub.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        renderer = MapRendererGL.getInstance(app);
        // Each test starts with Vienna absent from the renderer; the second test relies on this
        // when it expects map id 0 at Vienna's point.
        renderer.removeMap(TestMaps.VIENNA);
    }

    @After
    public void tearDown() {
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void registersTheMapDownloadsItsStyleAndKeepsItsCamera() throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entry path is the style name and its created-at value joined by an underscore,
            // matching install("night", 1700000000L) below and the unpacked
            // styles/night_1700000000 folder checked later.
            out.putNextEntry(new ZipEntry("night_1700000000/style.json"));
            out.write("{}".getBytes());
        }
        HubServer.put("v5_android/night_1700000000.zip", zip.toByteArray(), "application/zip");
        TestMaps.install("night", 1700000000L);

        final MapProvider mapProvider = MapProvider.getInstance();
        assertEquals(Collections.singletonList(TestMaps.VIENNA), mapProvider.getDownloadedMapIds());
        // 48.25/16.3 lies inside the box 48.1..48.3 / 16.2..16.5 that TestMaps writes; latitude
        // 40.0 lies south of it, so that list is empty.
        assertEquals(Collections.singletonList(TestMaps.VIENNA), mapProvider.getDownloadedMapIdsAt(48.25, 16.3));
        assertTrue(mapProvider.getDownloadedMapIdsAt(40.0, 16.3).isEmpty());
        assertEquals(TestMaps.VIENNA, renderer.getMapIdAt(48.25, 16.3));
        assertTrue(new File(app.getDir("rendererassets", 0), "styles/night_1700000000/style.json").exists());
        assertEquals("AT", mapProvider.getDownloadedMap(TestMaps.VIENNA).country);

        // Only latitude, longitude and zoom are read back; the last two constructor values are not
        // checked.
        mapProvider.storeMapState(TestMaps.VIENNA, new CamProperties(48.15, 16.45, 14.5f, 30f, 10f));
        final DownloadedMap map = mapProvider.getDownloadedMap(TestMaps.VIENNA);
        assertEquals(48.15, map.last_lat, 1e-9);
        assertEquals(16.45, map.last_long, 1e-9);
        assertEquals(14.5, map.last_zoom, 1e-6);
    }

    @Test
    public void aStyleTheServerLacksFailsTheSetupAndKeepsTheMapFromTheRenderer() throws Exception {
        try {
            // No archive for night_1700000001 is on the server, so install throws
            // NotAvailableException and fail() is not reached.
            TestMaps.install("night", 1700000001L);
            fail();
        } catch (NotAvailableException expected) {
        }
        // After the failure the preference keeps its default 0, the renderer returns 0 at Vienna's
        // point and no style folder exists, yet Vienna is still listed as downloaded.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("prefguidesmapdate", 0));
        assertEquals(Collections.singletonList(TestMaps.VIENNA), MapProvider.getInstance().getDownloadedMapIds());
        assertEquals(0, renderer.getMapIdAt(48.25, 16.3));
        assertFalse(new File(app.getDir("rendererassets", 0), "styles/night_1700000001").exists());
    }

    @Test
    public void lookingUpDownloadedMapsLeavesNoClientOrCursorOpen() throws Exception {
        TestMaps.install("original", 0);
        final MapProvider mapProvider = MapProvider.getInstance();
        // Called before the close guard is reset, so whatever this catalogue lookup opens is not
        // counted; only the lookups that follow are checked.
        mapProvider.getAvailableMap(9);
        ShadowCloseGuard.reset();
        assertEquals("AT", mapProvider.getDownloadedMap(TestMaps.VIENNA, true).country);
        try {
            // Map 9 is in the catalogue but not downloaded, so the lookup throws, and this failing
            // path must also leave nothing open.
            mapProvider.getDownloadedMap(9, true);
            fail();
        } catch (NotAvailableException expected) {
        }
        assertEquals(Collections.singletonList(TestMaps.VIENNA), mapProvider.getDownloadedMapIds());
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
    }
}
