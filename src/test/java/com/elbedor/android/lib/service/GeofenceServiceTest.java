/*
 * Drives GeofenceService through Robolectric against a local HubServer. A location is simulated,
 * the main-looper clock is advanced until a geofence service intent is sent, and that intent is
 * handled directly. The tests cover discover fences that notify after the device lingers in a map
 * area and report to the hub, retries that wait while offline and later match a destination tag,
 * an app without its geofence asset, and the background tracking fence that moves and resizes when
 * left and is restored when its alarm fires. setUp runs resetLocation first, so no singleton or
 * sink carries over between tests.
 */
package com.elbedor.android.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.geofence.BackgroundTrackingGeofence;
import com.elbedor.android.lib.geofence.ElbedorGeofence;
import com.elbedor.android.lib.geofence.GeofenceManager;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.requests.IAmOnLocationRequest;
import com.elbedor.android.lib.poi.GeoPoint;
import com.elbedor.android.lib.ui.activities.DiscoverActivity;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {

    /**
     * One location message with tag 900, served for the first test and expected in the message
     * table after the sync.
     */
    private static final String MESSAGE = "{\"messageId\":1,\"type\":1,\"title_en\":\"Vienna by night\",\"tagIds\":[900],\"liked\":false,\"opened\":false,\"deleted\":false}";

    /** Events of the hub-only target (4), as "name{attributes}". */
    static final List<String> events = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceHelper prefs;

    /** Fresh geofence manager and tracking sinks; a hub-only sink that records, so tracking is on. */
    static void resetLocation() {
        // GeofenceManager keeps a static instance; clearing it makes the next getInstance build a
        // new one with no fences left from an earlier test.
        ReflectionHelpers.setStaticField(GeofenceManager.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(TrackingManager.getInstance(), "sinks")).clear();
        events.clear();
        TrackingManager.getInstance().registerEventSink(4L, (name, creation, attributes, tags) -> {
            synchronized (events) {
                events.add(name + attributes);
            }
        });
    }

    static Location fix(double lat, double lng) {
        // Accuracy 12 and the current wall time make it a usable GPS fix.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(12);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Gives the device a location, as its GPS would, a few seconds after the one before. */
    static void give(Location l) {
        // Advances the clock 5 seconds first, so fixes given in a row are spaced apart, then
        // stamps the fix with the advanced elapsed time before delivering it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, running main-looper work each round,
        // then fails if done is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the geofencing engine, given the fences from a pool thread, watches the device's location. */
    private void awaitFences() throws InterruptedException {
        // A passive-provider listener appears once the fences are in place, so its presence is the
        // signal.
        waitFor(() -> !shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty());
    }

    /** The next service intent sent, once the device has spent `minutes` more minutes where it is. */
    private Intent nextServiceIntent(int minutes) {
        // Advancing the clock lets the engine's dwell timers run; the result is null when no
        // service intent was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        return shadowOf(app).getNextStartedService();
    }

    /** The location reports the app queues for the hub while `action` runs. */
    private int reports(Runnable action) {
        // A one-element array lets the lambda count; only queued IAmOnLocationRequest events add
        // 1.
        final int[] n = {0};
        RequestQueue.RequestEventListener counter = (request, event) -> n[0] += request instanceof IAmOnLocationRequest && event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0;
        ElbedorHub.getInstance(app).getRequestQueue().addRequestEventListener(counter);
        action.run();
        ElbedorHub.getInstance(app).getRequestQueue().removeRequestEventListener(counter);
        return n[0];
    }

    private void handle(Intent intent) {
        // Calls onHandleIntent on the test thread rather than through the service's worker.
        Robolectric.buildService(GeofenceService.class, intent).create().get().onHandleIntent(intent);
    }

    private static Intent retry(int mapId) {
        return new Intent(GeofenceService.ACTION_DISCOVER_GEOFENCE_RETRY).putExtra(GeofenceService.EXTRA_GEOFENCE_MAPID, mapId);
    }

    private int count(String request) {
        int n = 0;
        for (HubServer.Req r : HubServer.requests()) {
            // A request prints as its method and path, such as "POST user/location", and the body
            // is appended, so one prefix can match both.
            n += (r + " " + r.body).startsWith(request) ? 1 : 0;
        }
        return n;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Before
    public void setUp() {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        HubServer.reset();
        resetLocation();
        // Fine location is granted here; the last test denies it itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = PreferenceHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void lingeringInAMapAreaReportsTheLocationSyncsAndShowsDiscover() throws Exception {
        HubServer.addLocationMessage(MESSAGE, 48.2082, 16.3738, 1000);
        // The first fix is far from every map area, so after five minutes no geofence intent has
        // been sent.
        give(fix(52.52, 13.405));
        GeofenceManager.getInstance(app).addDiscoverGeofences();
        awaitFences();
        assertNull(nextServiceIntent(5));

        give(fix(48.21, 16.37));
        // After three minutes inside the Vienna area, the dwell intent arrives with action
        // "geofence".
        Intent dwell = nextServiceIntent(3);
        assertEquals("geofence", dwell.getAction());
        handle(dwell);
        waitFor(() -> notification(65536) != null);
        Notification n = notification(65536);
        assertEquals("Discover Vienna", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DiscoverActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("geofence", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("app_launch_trigger"));
        // The single report carries 48.2082/16.3738, the message's coordinates, not the fix's
        // 48.21/16.37.
        assertEquals(1, count("POST user/location {\"lat\":48.2082,\"lng\":16.3738}"));
        waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(HubDescriptor.Message.CONTENT_URI, null, "message_id = ?", new String[]{"1"}, null)) {
                return c.getCount() == 1;
            }
        });
        // Vienna's id 7 is now stored as a place the device has been.
        assertEquals("7", prefs.getBeenGeofencePlaces());

        // Handling the same dwell a second time queues no further report.
        assertEquals(0, reports(() -> handle(dwell)));
    }

    @Test
    public void discoverRetryOfflineThenByDestinationTagOnceAndNotFromOutside() throws Exception {
        give(fix(48.857, 2.352));
        // The socket is closed before any request, so its port refuses connections and the hub is
        // unreachable.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ElbedorHub.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        handle(retry(9));
        // While offline, the retry keeps map 9 under delayed_geofence_map_id and shows no
        // notification.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("delayed_geofence_map_id", 0) == 9);
        assertNull(notification(65536));

        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        // Tag 900 is synced before the second retry, which then shows "Discover Paris" and stores
        // 900 as the last tag.
        HubServer.addTag("{\"tagId\":900,\"type\":1,\"imageName\":\"9\",\"name_en\":\"Paris\",\"deleted\":false}");
        ElbedorHub.getInstance(app).requestSync().get();
        handle(retry(9));
        waitFor(() -> notification(65536) != null);
        assertEquals("Discover Paris", notification(65536).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(900, prefs.getLastIAmOnLocationTagId());
        // Repeating map 9 and trying map 11 queue no further report.
        assertEquals(0, reports(() -> {
            handle(retry(9));
            handle(retry(11));
        }));
        // Over the whole test the hub received exactly one location report, carrying the tag id
        // and no coordinates.
        assertEquals("[POST user/location {\"tagId\":900}]", HubServer.requests().stream()
                .filter(r -> r.path.equals("user/location")).map(r -> r + " " + r.body).toList().toString());
    }

    @Test
    public void withoutTheGeofenceAssetARetryFindsNoGeofence() {
        // Both geofence classes cache their parsed list in a static field; clearing it makes the
        // next lookup load the list again.
        ReflectionHelpers.setStaticField(ElbedorGeofence.class, "geofences", null);
        ReflectionHelpers.setStaticField(com.elbedor.android.lib.model.ElbedorGeofence.class, "geofences", null);
        // An app whose assets lack geo_fences.json; its constructor makes it the one get() returns.
        new CityMaps2GoApplication() {
            @Override
            public AssetManager getAssets() {
                // System assets lack geo_fences.json, so this app has no geofence asset.
                return Resources.getSystem().getAssets();
            }
        };
        try {
            // With no geofences loaded, map 7 has no fence and the retry shows nothing.
            handle(retry(7));
            assertNull(notification(65536));
            assertNull(com.elbedor.android.lib.model.ElbedorGeofence.getGeofence(7));
            assertTrue(com.elbedor.android.lib.model.ElbedorGeofence.getGeoFences().isEmpty());
        } finally {
            // Restores the real application as the instance for the code that runs after this
            // test.
            ReflectionHelpers.setStaticField(CityMaps2GoApplication.class, "instance", app);
        }
    }

    @Test
    public void leavingTheTrackingFenceResizesItBySpeedAndItsTimeoutRestartsIt() throws Exception {
        // A stored tracking fence centred on Vienna, with radius 200, expiration duration 86400000
        // and a time value 10000000 ms in the past.
        prefs.setLastBackgroundTrackingGeofence(new BackgroundTrackingGeofence(new GeoPoint(48.2082, 16.3738), 200, System.currentTimeMillis() - 10000000, 86400000));
        give(fix(48.2082, 16.3738));
        GeofenceManager.getInstance(app).addLocationTrackingGeofence();
        awaitFences();
        // The device stays at the centre for a minute, inside the fence, so nothing is sent.
        assertNull(nextServiceIntent(1));

        // 0.9 degrees north of the centre, about 100 km and far outside the 200 radius, so the
        // exit intent is sent at once.
        Location left = fix(49.1082, 16.3738);
        give(left);
        Intent exit = shadowOf(app).getNextStartedService();
        assertEquals("location_tracking_geofence", exit.getAction());
        handle(exit);
        // Handling the exit replaces the fence with one centred on the new fix, with radius about
        // 8517 and duration about 1276000, and logs two events.
        waitFor(() -> prefs.getLastBackgroundTrackingGeofence().getRadius() > 200);
        BackgroundTrackingGeofence fence = prefs.getLastBackgroundTrackingGeofence();
        assertEquals(new GeoPoint(left), fence.getCenter());
        assertEquals(8517, fence.getRadius(), 20);
        assertEquals(1276000, fence.getExpirationDuration(), 2000);
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("HUB_USER_USAGE_EVENT_LOCATION") && events.get(0).contains("lat=49.1082"));
        assertEquals("Location_tracking_tracked_point{}", events.get(1));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Handling the exit scheduled exactly one alarm; firing it sends the timeout intent.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        Intent timeout = shadowOf(app).getNextStartedService();
        assertEquals("location_tracking_geofence_timeout", timeout.getAction());
        handle(timeout);
        // The timeout restores radius 200 and duration 86400000 and logs no further events.
        waitFor(() -> prefs.getLastBackgroundTrackingGeofence().getRadius() == 200);
        assertEquals(86400000, prefs.getLastBackgroundTrackingGeofence().getExpirationDuration());
        assertEquals(2, events.size());
    }

    @Test
    public void trackingFenceFailuresAreReported() throws Exception {
        GeofenceManager.getInstance(app).addLocationTrackingGeofence();
        // No location has been given in this test, so the first attempt fails with
        // Location_missing.
        waitFor(() -> events.toString().contains("failure_cause=Location_missing"));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both location permissions denied, even a given fix fails with
        // Location_Permission_denied, and no fence is stored.
        GeofenceManager.getInstance(app).addLocationTrackingGeofence(3, fix(1, 1));
        waitFor(() -> events.toString().contains("failure_cause=Location_Permission_denied"));
        assertNull(prefs.getLastBackgroundTrackingGeofence());
    }
}
