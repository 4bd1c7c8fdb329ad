/*
 * Checks that the settings screen reached from the map's menu changes two things other code reads:
 * the size shown on the drawer's Update entry, and whether the tracking service keeps running. The
 * map is installed with its date set to zero so an update is offered. update() reads the size
 * before and after the settings rows are clicked. trackingStops() starts a fresh service each
 * time, so it reflects the current setting.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.db.DownloadedMapsProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.service.LocationManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The Update entry of the first guide's options in the drawer. */
    private static String update(MapActivity map) {
        // Clicks the first row's options icon, then reads the title of the row's private miUpdate
        // menu item by reflection; the size in that title is what the test compares.
        final View row = ((LinearLayout) map.findViewById(R.id.drawer_ll_guides)).getChildAt(0);
        row.findViewById(R.id.drawer_iv_options).performClick();
        return ((MenuItem) ReflectionHelpers.getField(row, "miUpdate")).getTitle().toString();
    }

    private static boolean trackingStops() {
        // Each call creates and starts a new service with start id 1, so the answer follows the
        // stored tracking setting rather than any earlier instance.
        return shadowOf(Robolectric.buildService(LocationManagerService.class).create().startCommand(0, 1).get()).isStoppedBySelf();
    }

    @Test
    public void menuOpensSettingsWhoseRowsDropArticlesFromTheUpdateAndStopTracking() throws Exception {
        TestMaps.install("original", 0);
        ((DownloadedMapsProvider) RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(DownloadedMapsProvider.getContentUri())
                .getLocalContentProvider()).getWriteableDatabase().execSQL("UPDATE maps SET MAP_DATE = 0"); // the catalogue has a newer Vienna
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // 28.6 MB is the full update; after choosing map only it falls to 23.8 MB, so 4.8 MB of
        // the update is the articles.
        assertEquals("Update (28.6 MB)", update(map));
        assertFalse(trackingStops());
        shadowOf(map).clickMenuItem(R.id.menu_settings);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.settings_download_map_only).performClick();
        settings.findViewById(R.id.settings_user_tracking).findViewById(R.id.settings_cb_value).performClick();
        assertEquals("Update (23.8 MB)", update(map));
        assertTrue(trackingStops());

        // A second settings screen clicks the same row again, which turns map-only off and brings
        // back the full 28.6 MB.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_download_map_only).performClick();
        assertEquals("Update (28.6 MB)", update(map));
    }
}
