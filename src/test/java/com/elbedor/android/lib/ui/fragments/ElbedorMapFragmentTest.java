/*
 * Drives the map screen with one installed map and one saved place. Taps and long presses go
 * through touch(), which advances the main looper's clock and then lets posted work finish, and
 * the bar below the map is checked after each. The first test grants fine location, so the camera
 * follows simulated fixes until the screen is destroyed. The second test withholds that
 * permission, so the bar's subtitle shows the selection's category.
 */
package com.elbedor.android.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.views.MapObjectSmallDetailView;
import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.android.maprenderergl.views.GLMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElbedorMapFragmentTest {

    @Test
    public void mapScreenCentresOnTheMapShowsSavedPinsDropsPinsAndFollowsTheLocation() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestMaps.install("original", 0, TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f));
        // The place is read back from the installed map, marked saved and stored, so the map has a
        // saved pin to show.
        final MapObject saved = PoiProvider.getInstance().getMapObjectByUniqueId(TestMaps.VIENNA, 1001);
        saved.setSaved(true);
        saved.persist(app.getContentResolver(), false);

        final ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        final MapActivity activity = controller.get();
        final GLMapView map = (GLMapView) activity.findViewById(R.id.view_map_map);
        final TextView title = (TextView) activity.findViewById(R.id.tvMapObjectTitle);
        // The map centres on the only installed map, and the screen is titled with that map's
        // name.
        assertEquals(TestMaps.VIENNA, map.getCenterMapID());
        assertEquals("Vienna", activity.getTitle().toString());

        // The camera is put on the saved place, so the centre tap hits it.
        map.setCam(new CamProperties(48.2085, 16.3731, 16, 0, 0));
        touch(map, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smallDetailView).getVisibility());
        assertEquals("Stephansdom", title.getText().toString());

        map.setCam(new CamProperties(48.21, 16.36, 16, 0, 0));
        // Held for 1000 ms, the touch is a long press on empty map; it drops a pin titled as a
        // saved place and stores it, making two saves together with the first.
        touch(map, 1000);
        assertEquals(activity.getString(R.string.my_saved_place), title.getText().toString());
        assertEquals(2, HubDb.querySaves(app.getContentResolver(), false).size());

        // The location button makes the camera follow fixes, so the simulated GPS fix at 48.19,
        // 16.4 moves the camera there once the main looper runs.
        activity.findViewById(R.id.ivLocationButton).performClick();
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.19);
        fix.setLongitude(16.4);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.19, map.getCam().getLat(), 1e-9);
        assertEquals(16.4, map.getCam().getLon(), 1e-9);

        // A closed screen's bar takes no more location updates.
        final TextView sub = (TextView) activity.findViewById(R.id.tvMapObjectSub);
        // After destroy, the subtitle is blanked and a location_update broadcast is sent; if the
        // subtitle stays blank, the closed screen no longer listens.
        controller.pause().stop().destroy();
        sub.setText("");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("location_update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", sub.getText().toString());
    }

    @Test
    public void withoutLocationPermissionTheBarShowsTheCategoryOfEachSelection() throws Exception {
        // No location permission is granted here, unlike in the first test.
        TestMaps.install("original", 0, TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f));
        final MapObject saved = PoiProvider.getInstance().getMapObjectByUniqueId(TestMaps.VIENNA, 1001);
        saved.setSaved(true);
        saved.persist(RuntimeEnvironment.getApplication().getContentResolver(), false);
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final GLMapView map = (GLMapView) activity.findViewById(R.id.view_map_map);
        final MapObjectSmallDetailView bar = (MapObjectSmallDetailView) activity.findViewById(R.id.smallDetailView);
        final TextView sub = (TextView) activity.findViewById(R.id.tvMapObjectSub);

        map.setCam(new CamProperties(48.2085, 16.3731, 16, 0, 0));
        touch(map, 0);
        assertEquals("Stephansdom", bar.getSelectedMapObject().getLocalizedName());
        // Both the tapped place and the long-press pin show the localized name of their primary
        // category.
        assertEquals(bar.getSelectedMapObject().getPrimaryCategory().getLocalizedName(), sub.getText().toString());

        map.setCam(new CamProperties(48.21, 16.36, 16, 0, 0));
        touch(map, 1000);
        assertEquals(bar.getSelectedMapObject().getPrimaryCategory().getLocalizedName(), sub.getText().toString());
    }

    /** A touch in the middle of the map, held for the given time, then the app's work done. */
    private static void touch(View view, long holdMillis) throws Exception {
        // Both events share the down time, and the up event's time includes the hold.
        final long down = SystemClock.uptimeMillis();
        // Touches the centre of the view, which is where the camera was placed.
        final float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the looper clock by the hold, so a 1000 ms hold lets timed long-press
        // callbacks fire, while 0 gives a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Fifty rounds of a 20 ms sleep plus an idle, about a second in all, let background
        // lookups post their results to the main thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
