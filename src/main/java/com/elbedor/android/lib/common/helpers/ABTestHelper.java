/*
 * Assigns the device to one variant for each A/B test and keeps that choice. getDecision returns a
 * cached decision, or asks a per-test method that reads the stored ordinal from the "ABTests"
 * preferences. On first use, that method draws a variant with decide, saves its ordinal and sends
 * one tracking event. Because the ordinal is saved, a device stays in the same variant across
 * launches.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbedor.android.lib.common.helpers.abtests.ABTestDecision;
import com.elbedor.android.lib.common.helpers.abtests.ABTestDiscoverNotifications;
import com.elbedor.android.lib.common.helpers.abtests.ABTestPoiScreenPoiRecommendations;
import com.elbedor.android.lib.common.helpers.abtests.Possibility;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ABTestHelper {

    public static final String ABTEST_POI_SCREEN_POI_RECOMMENDATIONS = "poi_screen_poi_recommendations";
    public static final String ABTEST_DISCOVER_NOTIFICATIONS = "discover_notifications";

    /**
     * Created lazily on the first getInstance call; the Context passed then is the one used for
     * preferences.
     */
    private static ABTestHelper instance = null;

    private final SharedPreferences prefs;
    private final Random random;
    /**
     * In-memory copies of each decision, so preferences are read at most once per test for this
     * instance.
     */
    private ABTestPoiScreenPoiRecommendations poiScreenPoiRecommendations = null;
    private ABTestDiscoverNotifications newDiscoverMessage = null;

    public static ABTestHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new ABTestHelper(ctx);
        }
        return instance;
    }

    private ABTestHelper(Context ctx) {
        prefs = ctx.getSharedPreferences("ABTests", Context.MODE_PRIVATE);
        random = new Random();
    }

    /**
     * Weighted random pick. Percentages are scaled in place so they sum to 1, and then the first
     * option whose running sum reaches a uniform random r in [0,1) wins. Example: weights 30 and
     * 10 give a scale of 0.025, so they become 0.75 and 0.25; r = 0.8 passes 0.75 and is caught at
     * 1.0, so the second option wins. Returns null for an empty list or when every weight is 0,
     * and returns a single option without drawing.
     */
    private Possibility decide(List<Possibility> possibilities) {
        if (possibilities == null || possibilities.size() == 0) {
            return null;
        }
        if (possibilities.size() == 1) {
            return possibilities.get(0);
        }
        float sum = 0;
        for (Possibility option : possibilities) {
            sum += option.getPercentage();
        }

        if (sum == 0.0f) {
            return null;
        }

        // normalize the percentages so they add up to 1
        float scale = 1.0f / sum;
        for (Possibility option : possibilities) {
            option.scalePercentage(scale);
        }

        float r = random.nextFloat();
        sum = 0.0f;
        for (Possibility option : possibilities) {
            sum += option.getPercentage();
            if (r <= sum) {
                return option;
            }
        }
        // Reached only if float rounding leaves the last running sum below r; the last option then
        // wins.
        return possibilities.get(possibilities.size() - 1);
    }

    private ABTestPoiScreenPoiRecommendations getPoiScreenPoiRecommendationsDecision() {
        ABTestPoiScreenPoiRecommendations decision;
        // A stored entry means a variant was chosen earlier, so its ordinal is mapped back without
        // drawing again.
        if (prefs.contains(ABTEST_POI_SCREEN_POI_RECOMMENDATIONS)) {
            decision = ABTestPoiScreenPoiRecommendations
                .fromOrdinal(prefs.getInt(ABTEST_POI_SCREEN_POI_RECOMMENDATIONS, 0));
        } else {
            List<Possibility> possibilities = new ArrayList<>(ABTestPoiScreenPoiRecommendations.values().length);
            for (ABTestPoiScreenPoiRecommendations val: ABTestPoiScreenPoiRecommendations.values()) {
                possibilities.add(val.asPossibility());
            }
            Possibility p = decide(possibilities);
            decision = ABTestPoiScreenPoiRecommendations.fromOrdinal(p.getId());
            // The event is sent only on this first assignment, not on later reads.
            prefs.edit().putInt(ABTEST_POI_SCREEN_POI_RECOMMENDATIONS, decision.getOrdinal()).apply();
            TrackingManager.getInstance().tagEvent("ab_test_poi_screen_poi_recommendations",
                new String[]{"ab_test_selection", decision.getName()});
        }
        return decision;
    }

    private ABTestDiscoverNotifications getNewDiscoverMessageDecision() {
        ABTestDiscoverNotifications decision;
        if (prefs.contains(ABTEST_DISCOVER_NOTIFICATIONS)) {
            decision = ABTestDiscoverNotifications.fromOrdinal(prefs.getInt(ABTEST_DISCOVER_NOTIFICATIONS, 0));
        } else {
            List<Possibility> possibilities = new ArrayList<>(ABTestDiscoverNotifications.values().length);
            for (ABTestDiscoverNotifications val: ABTestDiscoverNotifications.values()) {
                possibilities.add(val.asPossibility());
            }
            Possibility p = decide(possibilities);
            decision = ABTestDiscoverNotifications.fromOrdinal(p.getId());
            prefs.edit().putInt(ABTEST_DISCOVER_NOTIFICATIONS, decision.getOrdinal()).apply();
            TrackingManager.getInstance().tagEvent("ab_test_discover_notifications",
                new String[]{"ab_test_selection", decision.getName()});
        }
        return decision;
    }

    /**
     * Unknown test names return null; both known names use the same lazy-cache pattern.
     */
    public ABTestDecision getDecision(String name) {
        switch (name) {
            case ABTEST_POI_SCREEN_POI_RECOMMENDATIONS:
                if (poiScreenPoiRecommendations == null) {
                    poiScreenPoiRecommendations = getPoiScreenPoiRecommendationsDecision();
                }
                return poiScreenPoiRecommendations;
            case ABTEST_DISCOVER_NOTIFICATIONS:
                if (newDiscoverMessage == null) {
                    newDiscoverMessage = getNewDiscoverMessageDecision();
                }
                return newDiscoverMessage;
        }
        return null;
    }
}
