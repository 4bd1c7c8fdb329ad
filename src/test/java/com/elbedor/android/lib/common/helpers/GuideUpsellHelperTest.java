/*
 * Tests the upsell popup that a guide build shows for another app, with ElbedorBuildConfig
 * shadowed so the library behaves as a guide app pointing at UPSELL_APP. Each showing is recorded
 * in PreferenceHelper as a comma-separated list of millisecond timestamps. The test writes that
 * history directly to drive the two-week and yearly limits, then installs the upsell app to show
 * that it suppresses the popup.
 */
package com.elbedor.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.format.DateUtils;

import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuideUpsellHelperTest.GuideBuild.class, instrumentedPackages = "com.elbedor.android.lib.ElbedorBuildConfig")
public class GuideUpsellHelperTest {
    private static final String UPSELL_APP = "com.elbedor.android.citymaps2go";

    /** A single-city guide build that upsells the many-maps app. */
    @Implements(ElbedorBuildConfig.class)
    public static class GuideBuild {
        @Implementation
        protected static boolean isGuideApp() {
            return true;
        }

        @Implementation
        protected static String getGuideUpsellApplicationId() {
            return UPSELL_APP;
        }
    }

    /**
     * Turns day offsets into the history format: each d becomes now minus d days in milliseconds,
     * joined by commas. For example, daysAgo(13, 100) gives two timestamps, 13 and 100 days back.
     * The int day count is multiplied by a long, so the product does not overflow.
     */
    private static String daysAgo(int... days) {
        final StringBuilder s = new StringBuilder();
        for (int d : days) s.append(s.length() > 0 ? "," : "").append(System.currentTimeMillis() - d * DateUtils.DAY_IN_MILLIS);
        return s.toString();
    }

    @Test
    public void showsAtMostOnceInTwoWeeksAndFewerThanFourTimesAYear() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PreferenceHelper prefs = PreferenceHelper.getInstance(activity);
        // With an empty history the dialog is shown and the call returns true. An immediate second
        // call is refused because the last showing was just now.
        assertTrue(GuideUpsellHelper.showGuide2cmtgUpsellPopup(activity));
        assertEquals(activity.getString(R.string.guide_upsell_popup_dialog_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertFalse(GuideUpsellHelper.showGuide2cmtgUpsellPopup(activity));

        // A showing 13 days ago is still inside two weeks, so the popup is refused.
        prefs.setGuideUpsellPopupHistory(daysAgo(13));
        assertFalse(GuideUpsellHelper.showGuide2cmtgUpsellPopup(activity));
        // Only 15, 100 and 200 days ago fall within a year, which is three showings, so the popup
        // is allowed. The new entry is appended and the old ones are kept, which makes six in
        // total.
        prefs.setGuideUpsellPopupHistory(daysAgo(15, 100, 200, 400, 500));
        assertTrue(GuideUpsellHelper.showGuide2cmtgUpsellPopup(activity));
        assertEquals(6, prefs.getGuideUpsellPopupHistory().split(",").length);
        // Four showings within the last year exceed the yearly limit, so the popup is refused.
        prefs.setGuideUpsellPopupHistory(daysAgo(15, 100, 200, 300));
        assertFalse(GuideUpsellHelper.showGuide2cmtgUpsellPopup(activity));

        // The history is cleared so that only the installed upsell app can cause the refusal.
        prefs.setGuideUpsellPopupHistory(null);
        final PackageInfo installed = new PackageInfo();
        installed.packageName = UPSELL_APP;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertFalse(GuideUpsellHelper.showGuide2cmtgUpsellPopup(activity));
    }
}
