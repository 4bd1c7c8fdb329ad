/*
 * Walks the purchase flow from an upsell dialog into IAPActivity, using MarketBillingService,
 * whose owned product the tests set and whose received requests they read. It then checks whether
 * the plus package is set and whether ads are still shown. freshProcess resets static state so
 * each test starts as in a new process: LaunchActivity's setupDone flag, the owned product, and
 * the UnlockHelper and UserFeatureHelper singletons. tearDown clears the owned product, the hub
 * server and the server property again.
 */
package com.elbedor.android.lib.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.UnlockHelper;
import com.elbedor.android.lib.common.helpers.UnlockHelperTest;
import com.elbedor.android.lib.common.helpers.UserFeatureHelper;
import com.elbedor.android.lib.common.iap.ElbedorProduct;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.ui.activities.IAPActivity;
import com.elbedor.android.lib.ui.activities.supertypes.InAppPurchaseActivity;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;
import com.elbedor.hubserver.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayInAppProviderTest {

    @Before
    public void freshProcess() throws Exception {
        // The private static flag is set to false through reflection so that it does not keep the
        // value an earlier test left.
        final Field setupDone = LaunchActivity.class.getDeclaredField("setupDone");
        setupDone.setAccessible(true);
        setupDone.set(null, false);
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        // null means the billing service reports no owned product.
        MarketBillingService.setOwned(null);
        UnlockHelperTest.freshSingletons(UnlockHelper.class, UserFeatureHelper.class);
    }

    @After
    public void tearDown() {
        MarketBillingService.setOwned(null);
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    /**
     * Shows the upsell, checks that the positive button reads buy_open_play_store, and clicks it.
     * The looper is then idled so the click's activity start is recorded. IAPActivity is built
     * from that exact intent, whose product extra must be PRO.
     */
    private IAPActivity upsellAndOpenThePurchaseScreen() {
        final InAppPurchaseActivity screen = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
        screen.upsellLiteToProOrGuidesToLite("No ads with PRO", "test", true);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.buy_open_play_store), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ElbedorProduct.PRO, intent.getSerializableExtra("product"));
        return Robolectric.buildActivity(IAPActivity.class, intent).setup().get();
    }

    @Test
    public void buyingProAsksTheStoreWhichAnswersUnpaid() {
        final IAPActivity iap = upsellAndOpenThePurchaseScreen();
        iap.findViewById(R.id.iap_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase request names plus and is followed by a restore. With nothing owned, the
        // plus package stays unset and ads stay on.
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS", "REQUEST_PURCHASE plus", "RESTORE_TRANSACTIONS"),
                MarketBillingService.requests());
        assertFalse(MapProvider.hasPlusPackage(iap));
        assertTrue(UnlockHelper.getInstance(iap).isShowingAds());
    }

    @Test
    public void onlyAPurchasedPlusSetsThePlusPackage() {
        // Owning only maps_pack lets the restore run when the screen opens, but it must not set
        // the plus package.
        MarketBillingService.setOwned("maps_pack");
        final IAPActivity iap = upsellAndOpenThePurchaseScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MapProvider.hasPlusPackage(iap));

        // Switching the owned product to plus before the click makes the purchase and the
        // following restore report plus, which sets the package and turns ads off.
        MarketBillingService.setOwned("plus");
        iap.findViewById(R.id.iap_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MapProvider.hasPlusPackage(iap));
        assertFalse(UnlockHelper.getInstance(iap).isShowingAds());
    }
}
