/*
 * Checks the app's Adjust attribution listener. An attribution that has a creative stores it under
 * campaign_redeem_code in the default shared preferences and sends one local broadcast. An organic
 * attribution without a creative does neither. AdjustRecorder replaces Adjust's senders before the
 * lazily created app starts, and attributions are fed straight into the activity handler it
 * captured.
 */
package com.elbedor.android.lib.common.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AttributionResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdjustListenerTest {

    private AdjustRecorder adjust;

    @Before
    public void setUp() {
        adjust = AdjustRecorder.install();
    }

    @After
    public void tearDown() {
        AdjustRecorder.uninstall();
    }

    /**
     * Builds an attribution response by hand and runs the handler's attribution tasks, which pass
     * it to the app's listener.
     */
    private void attribute(String network, String creative) {
        AttributionResponseData response = new AttributionResponseData();
        response.attribution = new AdjustAttribution();
        response.attribution.network = network;
        response.attribution.creative = creative;
        adjust.activityHandler.launchAttributionResponseTasks(response);
    }

    @Test
    public void creativeIsStoredAsRedeemCodeAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("campaign_redeem_code_received"));
        // The handler is known only once the app's Adjust start has called init on one of the
        // recorders.
        AdjustRecorder.until(() -> adjust.activityHandler != null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        attribute("Organic", null);
        // Adjust runs its tasks in order: once a later referrer reaches its sender, the listener was posted.
        adjust.activityHandler.sendReferrer("adjust_reftag=after", 0);
        adjust.await(ActivityKind.CLICK);
        // Delivers any pending main-thread broadcast before checking that none arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("campaign_redeem_code"));
        assertEquals(0, heard.size());

        attribute("Newsletter", "SPRING17");
        // Polls the preferences because the listener runs on Adjust's own threads. The following
        // idle delivers the broadcast it posted.
        AdjustRecorder.until(() -> prefs.contains("campaign_redeem_code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SPRING17", prefs.getString("campaign_redeem_code", null));
        assertEquals(1, heard.size());
    }
}
