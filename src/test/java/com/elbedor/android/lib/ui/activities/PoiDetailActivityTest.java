/*
 * Follows one saved place through the detail screen and the screens opened from it: similar places
 * from the hub server, the image pager, the info screen with address, contacts, opening hours and
 * features, and show on map. The place is saved and given feature columns straight through the
 * content provider, then read back with HubDb.querySaves so the detail screen gets the stored row.
 * Each next screen is built from the intent the previous one started, so these checks also cover
 * the extras passed between them.
 */
package com.elbedor.android.lib.ui.activities;

import static com.elbedor.android.lib.ui.activities.InGuideSearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.fragments.ElbedorMapFragment;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest {

    @Before
    public void setUp() {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @After
    public void tearDown() {
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    @Test
    public void placeScreenShowsTheDetailsTheMapTheImagesAndSimilarPlaces() throws Exception {
        final MapObjectIndexable dom = TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f);
        dom.street = "Stephansplatz 3";
        dom.phone = "+4315155237";
        dom.website = "https://www.stephansdom.at";
        // Day 1 is open from minute 540 to 1080, that is 540/60 = 9 and 1080/60 = 18, which shows
        // as "09:00 — 18:00".
        dom.openingHours = "{\"days\":[{\"day\":1,\"open\":[{\"from\":540,\"to\":1080}]}]}";
        TestMaps.install("original", 0, dom);
        final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        MapObject place = PoiProvider.getInstance().getMapObjectByUniqueId(TestMaps.VIENNA, 1001);
        place.setSaved(true);
        place.persist(cr, false);
        final ContentValues features = new ContentValues();
        features.put("reservations", 1);
        features.put("wifi", 0);
        // Feature columns are written straight into the saved row: reservations is 1 and wifi is
        // 0, shown later as Yes and No.
        cr.update(HubDescriptor.MapObject.CONTENT_URI, features, "uniqueId=?", new String[]{"1001"});
        // The place is read back from the database so it carries the feature columns that persist
        // alone did not set.
        place = HubDb.querySaves(cr, false).get(0);
        HubServer.addPoi("{\"uniqueId\":1001,\"name\":\"Stephansdom\",\"latitude\":48.2085,\"longitude\":16.3731,\"categoryId\":9}");
        HubServer.addPoi("{\"uniqueId\":1002,\"name\":\"Karlskirche\",\"latitude\":48.1982,\"longitude\":16.3719,\"categoryId\":9}");
        // The server holds the place itself, Karlskirche in category 9, and Naschmarkt in category
        // 5. The similar list is expected to show only Karlskirche.
        HubServer.addPoi("{\"uniqueId\":1003,\"name\":\"Naschmarkt\",\"latitude\":48.1986,\"longitude\":16.3633,\"categoryId\":5}");

        final Activity saves = Robolectric.buildActivity(Activity.class).setup().get();
        // The detail screen is opened through FrameworkHelper from a plain activity, so the intent
        // is built as the app builds it.
        FrameworkHelper.startViewPoiDetailActivity(saves, place, "saved places");
        final PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailActivity.class,
                shadowOf(saves).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Stephansdom", ((TextView) activity.findViewById(R.id.tv_poi_detail_name)).getText().toString());

        final RecyclerView similar = (RecyclerView) activity.findViewById(R.id.rv_poi_detail_recommendations);
        // Recommendations come from the server asynchronously, so the test waits until the
        // RecyclerView has at least one child.
        waitFor(() -> similar.getChildCount() > 0);
        assertEquals(1, similar.getAdapter().getItemCount());
        assertEquals("Karlskirche", ((TextView) similar.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.vp_poi_detail_images)).getChildAt(0).performClick();
        final Intent images = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PoiDetailImagePagerActivity.class.getName(), images.getComponent().getClassName());
        final PoiDetailImagePagerActivity pager = Robolectric.buildActivity(PoiDetailImagePagerActivity.class, images).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        pager.onBackPressed();
        // Leaving the image pager with back still returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());

        activity.findViewById(R.id.btn_poi_detail_info).performClick();
        final PoiInfoDetailActivity info = Robolectric.buildActivity(PoiInfoDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Texts are collected depth-first in layout order, so index 0 is the street, 1 the phone
        // and 2 the website.
        final List<String> texts = texts(info.findViewById(R.id.ll_poi_information_view), new ArrayList<>());
        assertEquals("Stephansplatz 3", texts.get(0));
        // Only digits and "+" of the phone text are compared, so any formatting the screen adds to
        // the number does not matter.
        assertTrue(texts.get(1), texts.get(1).replaceAll("[^0-9+]", "").equals("+4315155237"));
        assertEquals("https://www.stephansdom.at", texts.get(2));
        final List<String> hours = texts(info.findViewById(R.id.ll_poi_opening_hours), new ArrayList<>());
        // The 14 texts are seven day labels, each followed by its hours. Index 1 is day 1's hours,
        // and index 3 is the next day, which has no entry and shows as closed.
        assertEquals(14, hours.size());
        assertEquals("09:00 \u2014 18:00", hours.get(1));
        assertEquals(info.getString(R.string.poi_closed), hours.get(3));
        assertEquals("[Reservations, Yes, Wi-Fi, No]", texts(info.findViewById(R.id.ll_poi_features), new ArrayList<>()).toString());

        info.findViewById(R.id.tv_show_on_map).performClick();
        final Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Show on map starts MapActivity with the focus action and the Vienna map id.
        assertEquals(ElbedorMapFragment.ACTION_FOCUS_MAP_OBJECT, map.getAction());
        assertEquals(TestMaps.VIENNA, map.getIntExtra("EXTRA_FOCUS_MAP_ID", 0));
    }

    /**
     * Walks the view tree in pre-order and appends the text of every TextView into the given list,
     * which it also returns so calls can be chained.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
