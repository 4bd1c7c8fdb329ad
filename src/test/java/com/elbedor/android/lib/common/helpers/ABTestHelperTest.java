/*
 * Checks that ABTestHelper gives each A/B test name one decision and keeps it. The decision's
 * ordinal is written under the test name into the "ABTests" shared preferences. Later helpers read
 * that value back instead of choosing again, and a value already stored there is returned in place
 * of a new choice.
 */
package com.elbedor.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.elbedor.android.lib.common.helpers.abtests.ABTestDecision;
import com.elbedor.android.lib.common.helpers.abtests.ABTestDiscoverNotifications;
import com.elbedor.android.lib.common.helpers.abtests.ABTestPoiScreenPoiRecommendations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ABTestHelperTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static instance so getInstance builds a new helper. Without this, a decision
        // cached by an earlier test would hide what the preferences hold.
        UnlockHelperTest.freshSingletons(ABTestHelper.class);
    }

    @Test
    public void eachTestGivesOneStableDecisionPerUser() throws Exception {
        final ABTestDecision poi = ABTestHelper.getInstance(app).getDecision(ABTestHelper.ABTEST_POI_SCREEN_POI_RECOMMENDATIONS);
        // On a first run with nothing stored, the POI test is expected to come out as FSQ_SIMILAR.
        assertSame(ABTestPoiScreenPoiRecommendations.FSQ_SIMILAR, poi);
        final ABTestDecision discover = ABTestHelper.getInstance(app).getDecision(ABTestHelper.ABTEST_DISCOVER_NOTIFICATIONS);
        // The stored value is the decision's ordinal. The default of -1 makes this assertion fail
        // if nothing was written.
        assertEquals(discover.getOrdinal(), app.getSharedPreferences("ABTests", 0).getInt(ABTestHelper.ABTEST_DISCOVER_NOTIFICATIONS, -1));

        // Each of the five rounds rebuilds the helper from the preferences alone, and every round
        // must return the identical decision object. So the choice is read back, not drawn again.
        for (int i = 0; i < 5; i++) {
            UnlockHelperTest.freshSingletons(ABTestHelper.class);
            assertSame(discover, ABTestHelper.getInstance(app).getDecision(ABTestHelper.ABTEST_DISCOVER_NOTIFICATIONS));
        }
        // A name with no registered test yields null rather than a default decision.
        assertNull(ABTestHelper.getInstance(app).getDecision("unknown"));
    }

    @Test
    public void aStoredDecisionWinsOverTheShares() throws Exception {
        // Both ordinals are written before the first getInstance, and commit() writes
        // synchronously, so the new helper finds them when it is built.
        app.getSharedPreferences("ABTests", 0).edit()
                .putInt(ABTestHelper.ABTEST_POI_SCREEN_POI_RECOMMENDATIONS, ABTestPoiScreenPoiRecommendations.STORIES.getOrdinal())
                .putInt(ABTestHelper.ABTEST_DISCOVER_NOTIFICATIONS, ABTestDiscoverNotifications.CONTROL_GROUP.getOrdinal()).commit();
        assertSame(ABTestPoiScreenPoiRecommendations.STORIES, ABTestHelper.getInstance(app).getDecision(ABTestHelper.ABTEST_POI_SCREEN_POI_RECOMMENDATIONS));
        assertSame(ABTestDiscoverNotifications.CONTROL_GROUP, ABTestHelper.getInstance(app).getDecision(ABTestHelper.ABTEST_DISCOVER_NOTIFICATIONS));
    }
}
