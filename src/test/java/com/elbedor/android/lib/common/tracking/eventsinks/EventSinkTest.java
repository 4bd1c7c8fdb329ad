/*
 * Checks how TrackingManager fans out events. An ordinary event reaches Localytics, Answers and
 * the Facebook logger, which are checked through their static events and logged lists, and it is
 * also written with its attributes to the hub's usage-event tables.
 * Location_tracking_tracked_point is stored only in those tables. A second test sends a purchase,
 * reads the revenue from the package AdjustRecorder captured, and checks the Facebook event.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.Adjust;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elbedor.android.lib.common.tracking.AdjustRecorder;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.HubDescriptor;
import com.facebook.appevents.AppEventsLogger;
import com.localytics.android.Localytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventSinkTest {

    private AdjustRecorder adjust;

    @Before
    public void setUp() {
        // Installs the recorder before the lazy app is created. The static lists survive between
        // tests in the same process, so they are cleared here.
        adjust = AdjustRecorder.install();
        Localytics.events.clear();
        Answers.logged.clear();
        AppEventsLogger.logged.clear();
    }

    @After
    public void tearDown() {
        AdjustRecorder.uninstall();
    }

    @Test
    public void eventsReachEverySinkAndHubOnlyEventsOnlyTheHub() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Arguments after the name are key/value pairs, here screen=top_places_screen and
        // app_opened=null. The test later shows that the pair with the null value is not stored.
        TrackingManager.getInstance().tagEvent("GYG_interaction", "screen", "top_places_screen", "app_opened", null);
        TrackingManager.getInstance().tagEventWithTarget(4L, "Location_tracking_tracked_point");

        // Each sink saw only one event, so the second call reached none of them.
        assertEquals(1, Localytics.events.size());
        assertEquals("GYG_interaction", Localytics.events.get(0).getKey());
        assertEquals("top_places_screen", Localytics.events.get(0).getValue().get("screen"));
        assertEquals(1, Answers.logged.size());
        assertEquals("GYG_interaction", ((CustomEvent) Answers.logged.get(0)).eventName);
        assertEquals(1, AppEventsLogger.logged.size());
        assertEquals("GYG_interaction", AppEventsLogger.logged.get(0).getString("_eventName"));

        // Ordering by eventTime and then _id returns the two events in insertion order even if
        // their times are equal.
        Cursor events = cr.query(HubDescriptor.UserUsageEvent.CONTENT_URI, null, null, null, "eventTime, _id");
        assertEquals(2, events.getCount());
        events.moveToFirst();
        assertEquals("GYG_interaction", events.getString(events.getColumnIndexOrThrow("eventName")));
        String uuid = events.getString(events.getColumnIndexOrThrow("uuid"));
        // A newly stored event has a syncDate of 0.
        assertEquals(0, events.getLong(events.getColumnIndexOrThrow("syncDate")));
        events.moveToNext();
        assertEquals("Location_tracking_tracked_point", events.getString(events.getColumnIndexOrThrow("eventName")));
        events.close();
        Map<String, String> attributes = new TreeMap<>();
        // Attribute rows link to their event through its uuid.
        Cursor attrs = cr.query(HubDescriptor.UserUsageEventAttribute.CONTENT_URI, null, "eventUuid = ?", new String[]{uuid}, null);
        while (attrs.moveToNext()) {
            attributes.put(attrs.getString(attrs.getColumnIndexOrThrow("attrName")), attrs.getString(attrs.getColumnIndexOrThrow("attrValue")));
        }
        attrs.close();
        assertEquals("top_places_screen", attributes.get("screen"));
        // device_type is added with Build.MODEL even though the caller never passed it.
        assertEquals(Build.MODEL, attributes.get("device_type"));
        assertFalse(attributes.containsKey("app_opened"));
    }

    @Test
    public void purchaseRevenueReachesAdjustThoughFacebookTookItFromItsCopy() {
        // Creating the lazy app runs its Adjust start with the recorders, and onResume resumes the
        // SDK before the event is sent.
        RuntimeEnvironment.getApplication();
        Adjust.onResume();
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("price_value", 4.99);
        purchase.put("currency", "EUR");
        purchase.put("in_app_purchase_name", "city_guide");
        TrackingManager.getInstance().tagEvent("In_app_purchase", purchase);

        // Revenue arrives formatted with five decimals, so 4.99 becomes "4.99000", alongside the
        // event token and the currency.
        Map<String, String> event = adjust.await(ActivityKind.EVENT).getParameters();
        assertEquals("6i7zkw", event.get("event_token"));
        assertEquals("4.99000", event.get("revenue"));
        assertEquals("EUR", event.get("currency"));
        // The Facebook purchase event carries no price_value key, while Adjust above still
        // received the price as revenue.
        Bundle facebook = AppEventsLogger.logged.get(0);
        assertEquals("fb_mobile_purchase", facebook.getString("_eventName"));
        assertFalse(facebook.containsKey("price_value"));
    }
}
