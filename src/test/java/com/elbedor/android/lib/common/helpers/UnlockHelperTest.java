/*
 * Tests how UnlockHelper decides on ads from user features stored through UserFeatureHelper and
 * HubDb. Any of Pro, AD_FREE, AD_FREE_TMP or TUI_TEMP_FULL_UNLOCK with a future expiry hides ads.
 * Building the helper drops AD_FREE_TMP rows that have expired, and merges the unlimited-maps rows
 * into one Pro row. freshSingletons, used by the other helper tests, lives here too. Rows are
 * written before getInstance because the helper reads the store when it is built.
 */
package com.elbedor.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.entities.HubUserFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnlockHelperTest {
    private Context app;

    /** A build that shows no ads. */
    @Implements(ElbedorBuildConfig.class)
    public static class NoAdsBuild {
        @Implementation
        protected static boolean hasFactoryShowAds() {
            return false;
        }
    }

    /** The helpers are per process; each test here is a fresh one. */
    public static void freshSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            final java.lang.reflect.Field f = c.getDeclaredField(c == UserTypeHelper.class ? "mInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshSingletons(UnlockHelper.class, UserFeatureHelper.class);
    }

    @Test
    public void adsShowOnlyWithoutAnyUnlockFeature() {
        // Expiries are in seconds, so now/1000 + 3600 is one hour ahead. Each key alone hides ads,
        // and deleting it brings ads back without rebuilding the helper.
        final UnlockHelper unlock = UnlockHelper.getInstance(app);
        final UserFeatureHelper features = UserFeatureHelper.getInstance(app);
        assertTrue(unlock.isShowingAds());
        for (String key : new String[]{"Pro", "AD_FREE", "AD_FREE_TMP", "TUI_TEMP_FULL_UNLOCK"}) {
            features.insertOrUpdate(new HubUserFeature(key, System.currentTimeMillis() / 1000 + 3600));
            assertFalse(key, unlock.isShowingAds());
            features.delete(key);
            assertTrue(key, unlock.isShowingAds());
        }
        assertFalse(unlock.isPermanentlyAdFree());
        // Setting 4000 with false after 5000 with true leaves the expiry at 5000.
        unlock.setAdFreeUntil(5000, true);
        unlock.setAdFreeUntil(4000, false);
        assertEquals(5000, unlock.isAdFreeUntil());
    }

    @Test
    @Config(shadows = NoAdsBuild.class, instrumentedPackages = "com.elbedor.android.lib.ElbedorBuildConfig")
    public void aBuildWithoutAdsShowsNone() {
        assertFalse(UnlockHelper.getInstance(app).isShowingAds());
        assertTrue(UnlockHelper.getInstance(app).isPermanentlyAdFree());
    }

    @Test
    public void expiredTemporaryRemovalIsPurgedAndUnlimitedMapsBecomePro() {
        // An expiry of now - 1 second has already passed.
        final long now = System.currentTimeMillis() / 1000;
        HubDb.insertOrUpdateUserFeature(app.getContentResolver(), new HubUserFeature("AD_FREE_TMP", now - 1), false);
        HubDb.insertOrUpdateUserFeature(app.getContentResolver(), new HubUserFeature("UNLIMITED_MAPS"), false);
        HubDb.insertOrUpdateUserFeature(app.getContentResolver(), new HubUserFeature("T_MOBILE_UNLIMITED_MAPS"), false);

        final UnlockHelper unlock = UnlockHelper.getInstance(app);
        final Map<String, HubUserFeature> stored = HubDb.queryUserFeatures(app.getContentResolver());
        // Only one row remains after the helper is built. The expired temporary removal is gone,
        // and both unlimited-maps rows became a single Pro row with no number value. The key set
        // serves as the failure message.
        assertEquals(stored.keySet().toString(), 1, stored.size());
        assertNull(stored.get("Pro").getNumberValue());
        assertTrue(unlock.isFullUnlock());
        assertFalse(unlock.isShowingAds());
    }

    @Test
    public void aTemporaryRemovalWithoutExpiryCountsAsExpired() throws Exception {
        // An expiry 60 seconds ahead hides ads but is not a full unlock.
        final HubUserFeature adFree = new HubUserFeature("AD_FREE_TMP", System.currentTimeMillis() / 1000 + 60);
        HubDb.insertOrUpdateUserFeature(app.getContentResolver(), adFree, false);
        assertFalse(UnlockHelper.getInstance(app).isShowingAds());
        assertFalse(UnlockHelper.getInstance(app).isFullUnlock());

        // The row is rewritten with a null expiry, and the singletons are reset so the helper
        // reads the store again. It then treats the row as expired, and ads return.
        adFree.setNumberValue(null);
        HubDb.insertOrUpdateUserFeature(app.getContentResolver(), adFree, false);
        freshSingletons(UnlockHelper.class, UserFeatureHelper.class);
        assertTrue(UnlockHelper.getInstance(app).isShowingAds());
    }
}
