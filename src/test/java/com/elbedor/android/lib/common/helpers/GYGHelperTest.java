package com.elbedor.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.elbedor.android.lib.Const;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GYGHelperTest {
    /**
     * Every web URL ends with this query string, and the same partner id also appears in the
     * search deep link.
     */
    private static final String QUERY = "partner_id=YOUR_GYG_PARTNER_ID&cmp=lib-5.0";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the unlock and feature singletons, so each test starts without unlock state left
        // by another test class.
        UnlockHelperTest.freshSingletons(UnlockHelper.class, UserFeatureHelper.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
        Const.GYG_MAP_CODES.clear();
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    /**
     * Registers a package, with a matching ApplicationInfo, in the shadow package manager so that
     * lookups of that name find it.
     */
    private void install(String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void opensTheInAppPageWithoutTheAppAndTheAppOnceInstalled() {
        // Without the app, openAll opens GygWebActivity. The id "l123" becomes the path "-l123" on
        // the .com domain, and the campaign travels as an extra.
        GYGHelper.openAll(activity, "l123", "top_places_screen", "camp");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elbedor.android.lib.ui.activities.GygWebActivity", intent.getComponent().getClassName());
        assertEquals(Uri.parse("https://www.getyourguide.com/-l123?" + QUERY), intent.getParcelableExtra("EXTRA_URI"));
        assertEquals("camp", intent.getStringExtra("EXTRA_APP_AD_CAMPAIGN"));
        // An item id has no prefix of its own, so "55" becomes "-t55" in the URL.
        GYGHelper.openItem(activity, "55", "poi", null);
        assertEquals(Uri.parse("https://www.getyourguide.com/-t55?" + QUERY), shadowOf(activity).getNextStartedActivity().getParcelableExtra("EXTRA_URI"));

        install("com.getyourguide.android");
        GYGHelper.openAll(activity, "l123", "top_places_screen", "camp");
        assertEquals("gyg://search?location=123&partner_id=YOUR_GYG_PARTNER_ID", shadowOf(activity).getNextStartedActivity().getDataString());
        GYGHelper.openItem(activity, "55", "poi", null);
        assertEquals("gyg://tours/55/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void linksFollowTheLocaleAndTheMap() throws Exception {
        // The id type comes from the first letter: "l" gives locations, "t" gives tours, and
        // anything else gives an empty string.
        assertEquals("locations", GYGHelper.getIdType("l1"));
        assertEquals("tours", GYGHelper.getIdType("t1"));
        assertEquals("", GYGHelper.getIdType("x1"));
        // With no map data installed, the search query is empty and only the fixed radius of 25 is
        // sent.
        assertEquals("https://www.getyourguide.com/s?q=&radius=25&" + QUERY, GYGHelper.getGygUrl(TestMaps.VIENNA));
        // Starts the local hub server and points ElbedorHub at it so TestMaps.install can load the
        // map. After that, the query carries the map's coordinates 48.200,16.370 with the comma
        // encoded as %2C.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        TestMaps.install("original", 0);
        assertEquals("https://www.getyourguide.com/s?q=48.200%2C16.370&radius=25&" + QUERY, GYGHelper.getGygUrl(TestMaps.VIENNA));
        // An entry in GYG_MAP_CODES replaces the search completely and is used directly as the
        // path.
        Const.GYG_MAP_CODES.put(TestMaps.VIENNA, "vienna-l7");
        assertEquals("https://www.getyourguide.com/vienna-l7?" + QUERY, GYGHelper.getGygUrl(TestMaps.VIENNA));
        assertEquals("USD", GYGHelper.getSupportCurrency());

        // A German default locale switches the domain to .de and the currency to EUR. A Japanese
        // locale falls back to USD.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("https://www.getyourguide.de/-t9?" + QUERY, GYGHelper.getGygUrl("t9"));
        assertEquals("EUR", GYGHelper.getSupportCurrency());
        Locale.setDefault(Locale.JAPAN);
        assertEquals("USD", GYGHelper.getSupportCurrency());
        // The campaign comes from the argument, and the adgroup is the same lib-5.0 value used in
        // the cmp query parameter.
        assertEquals("https://app.adjust.com/YOUR_ADJUST_TRACKER?campaign=c&adgroup=lib-5.0&creative=en", GYGHelper.getAdjustUrl("c").build().toString());
    }

    @Test
    public void theAppAdShowsOnlyWithAdsAndTheStoreButNotTheApp() {
        // The result is false with neither the store nor the app installed, true once the store is
        // present, and false again once the app itself is installed.
        assertFalse(GYGHelper.shouldDisplayAppAd(activity));
        install("com.android.vending");
        assertTrue(GYGHelper.shouldDisplayAppAd(activity));
        install("com.getyourguide.android");
        assertFalse(GYGHelper.shouldDisplayAppAd(activity));
    }
}
