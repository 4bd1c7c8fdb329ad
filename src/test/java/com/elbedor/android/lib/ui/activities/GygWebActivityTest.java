/*
 * Tests the activity that shows a tour page in a WebView, built from the intent
 * GygWebActivity.getUriIntent creates. It checks that the given URL loads with JavaScript on and
 * that a tracking event is sent for the source screen and for the shown app ad. The progress bar
 * hides when the page finishes. The app ad appears only when the store package is installed, opens
 * the install URL when clicked and can be closed. Without a store the ad stays hidden, pause and
 * resume keep the current page, and an intent without data loads nothing.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.ToursHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GygWebActivityTest {

    private static final String TOURS = "https://tours.example/-l123?partner_id=p";

    @Test
    public void opensTheToursPageWithTheAppAdThatLeadsToTheStore() {
        final Application app = RuntimeEnvironment.getApplication();
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering the store package is what makes the app ad visible, with the open-in-store
        // wording.
        shadowOf(app.getPackageManager()).installPackage(store);
        final List<String> events = new ArrayList<>();
        // The sink records each event as its name, a slash and its "screen" attribute, which makes
        // the assertions below simple string matches.
        TrackingManager.getInstance().registerEventSink(1L, (name, creation, attributes, tags) -> events.add(name + "/" + attributes.get("screen")));

        final Intent intent = GygWebActivity.getUriIntent(app, "top places", "webview", Uri.parse(TOURS));
        final GygWebActivity activity = Robolectric.buildActivity(GygWebActivity.class, intent).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.gyg_web_webview);
        assertEquals(TOURS, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(events.contains("GYG_interaction/top places"));
        // The ad event's screen value is built from the caller "top places", with the space turned
        // into an underscore.
        assertTrue(events.contains("GYG_app_ad_shown/GYG_booking_browser_from_top_places"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbLoading).getVisibility());
        // Robolectric's WebView never loads pages, so the client's onPageFinished is called
        // directly to hide the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, TOURS);
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());

        final View ad = activity.findViewById(R.id.cv_app_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(activity.getString(R.string.view_in_store_play), ((TextView) activity.findViewById(R.id.tv_app_ad_text_open_in_store)).getText().toString());
        ad.performClick();
        final Intent install = shadowOf(activity).getNextStartedActivity();
        // The install link is built from the same "webview" source that was passed to
        // getUriIntent.
        assertEquals(ToursHelper.buildViatorAppInstallUrl("webview"), install.getData());
        activity.findViewById(R.id.btn_app_ad_close).performClick();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void withoutAStoreTheAdStaysHiddenAResumeKeepsThePageAndAPlainIntentLoadsNothing() {
        final Intent intent = GygWebActivity.getUriIntent(RuntimeEnvironment.getApplication(), "poi", null, Uri.parse(TOURS));
        final ActivityController<GygWebActivity> controller = Robolectric.buildActivity(GygWebActivity.class, intent).setup();
        // No store package is installed in this test, so the ad stays hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.cv_app_ad).getVisibility());
        final WebView web = (WebView) controller.get().findViewById(R.id.gyg_web_webview);
        web.loadUrl(TOURS + "&step=booking");
        // After the user moves to a later URL, a pause and resume must not reload the starting
        // page.
        controller.pause().resume();
        assertEquals(TOURS + "&step=booking", shadowOf(web).getLastLoadedUrl());

        final GygWebActivity plain = Robolectric.buildActivity(GygWebActivity.class).setup().get();
        // Started without the tours intent, the activity loads no URL at all.
        assertEquals(null, shadowOf((WebView) plain.findViewById(R.id.gyg_web_webview)).getLastLoadedUrl());
    }
}
