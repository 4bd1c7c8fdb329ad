/*
 * Checks the receiver of install-referrer broadcasts. A referrer is passed to Adjust and to the
 * analytics receiver, and the deep link in its utm_content is stored while no activity is shown
 * and opened once one is. AdjustRecorder captures Adjust activity between setUp and tearDown, and
 * CampaignTrackingReceiver.received counts forwarded broadcasts and is cleared before each test.
 */
package com.elbedor.android.lib.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.adjust.sdk.ActivityKind;
import com.elbedor.android.lib.common.tracking.AdjustRecorder;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ElbedorCampaignTrackingReceiverTest {

    private static final String DEEP_LINK = "citymaps2go://map/42";

    private AdjustRecorder adjust;

    @Before
    public void setUp() {
        adjust = AdjustRecorder.install();
        CampaignTrackingReceiver.received.clear();
    }

    @After
    public void tearDown() {
        AdjustRecorder.uninstall();
    }

    private void installReferrer(Application app) throws Exception {
        String referrer = "utm_source=newsletter&utm_content=" + URLEncoder.encode(DEEP_LINK, "UTF-8") + "&adjust_reftag=c1Ab";
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", URLEncoder.encode(referrer, "UTF-8")));
        // Runs the queued broadcast on the main looper before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerGoesToAdjustAndAnalyticsAndItsDeepLinkWaitsOrOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName target = new ComponentName(app, "com.elbedor.android.lib.DeepLinkTarget");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("citymaps2go");
        // Registers an activity that takes VIEW intents with the citymaps2go scheme, so the deep
        // link has a target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, view);

        installReferrer(app);
        assertEquals(1, CampaignTrackingReceiver.received.size());
        assertEquals("c1Ab", adjust.await(ActivityKind.CLICK).getParameters().get("reftag"));
        // No activity is running yet, so the link is kept under deferred_deep_link_uri and nothing
        // is started.
        assertEquals(DEEP_LINK, PreferenceManager.getDefaultSharedPreferences(app).getString("deferred_deep_link_uri", null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With an activity created and resumed, the same referrer now starts the link, flagged for
        // a new task.
        Robolectric.buildActivity(Activity.class).setup();
        installReferrer(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DEEP_LINK, opened.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both broadcasts were forwarded to the analytics receiver.
        assertEquals(2, CampaignTrackingReceiver.received.size());
    }

    @Test
    public void percentSignWithoutHexDigitsIsForwardedWithoutACrash() {
        Application app = RuntimeEnvironment.getApplication();
        // "100%" has a percent sign without two hex digits after it. It is sent once inside
        // referrer and once as its own extra with no referrer; both must be forwarded without an
        // exception and start nothing.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=newsletter&utm_content=100%"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("utm_content", "100%"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CampaignTrackingReceiver.received.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
