/*
 * Adapts the app's IAPHandler interface to the Play billing that MapProvider sets up. The
 * singleton exists only in builds whose IAP store is "play". init must run with an Activity before
 * purchase can reach the billing provider, and inverntoryQueryFinished reports whether billing is
 * ready. Campaign and trigger set beforehand ride along on the purchase-opened tracking event.
 */
package com.elbedor.android.lib.common.iap;

import android.app.Activity;
import android.content.Intent;

import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.IAPHandler;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.inapp.PlayInAppProvider;
import com.elbedor.android.lib.maps.MapProvider;

/**
 * In-app purchase through the Play store's billing (MapProvider's InAppProvider). Answers arrive
 * through the billing ResponseHandler, not as activity results.
 */
public class ElbedorIAPHandler implements IAPHandler {

    private static ElbedorIAPHandler instance;

    /**
     * Handed out by getLock for callers to synchronize on; this class itself never locks it.
     */
    private final Object lock = new Object();
    /**
     * campaign and trigger start as null, keep their last value across purchases, and go into the
     * tracking event as they are.
     */
    private String campaign;
    private String trigger;

    /** null when the build's store has no in-app purchase backend here. */
    public static synchronized ElbedorIAPHandler getInstance() {
        if (!"play".equals(ElbedorBuildConfig.getIapStore())) {
            // Callers must handle null, because no instance is created for any other store.
            return null;
        }
        if (instance == null) {
            instance = new ElbedorIAPHandler();
        }
        return instance;
    }

    public static String getSku(ElbedorProduct product) {
        // Every product maps to the single plus id, whatever the product argument is.
        return PlayInAppProvider.CONF_PLAYSTORE_PRODUCTID_PLUS;
    }

    public void init(Activity activity) {
        try {
            // A failure is only logged. It shows up later as inverntoryQueryFinished returning
            // false.
            MapProvider.getInstance().setupBilling(activity, false);
        } catch (NotAvailableException e) {
            Logger.e("ElbedorIAPHandler.init", e);
        }
    }

    public void destroy() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Object getLock() {
        return lock;
    }

    public void purchase(String sku, Activity activity) {
        try {
            // The event is tagged before the sku test, so an unknown sku is counted as opened as
            // well.
            TrackingManager.getInstance().tagEvent("In_app_purchase_opened", "in_app_purchase_name", sku, "trigger", trigger, "campaign", campaign);
            // The Play provider sells one item, its plus id.
            if (PlayInAppProvider.CONF_PLAYSTORE_PRODUCTID_PLUS.equals(sku)) {
                MapProvider.getInstance().getInAppProvider().triggerPurchase(activity);
            } else {
                Logger.e("ElbedorIAPHandler.purchase", "unknown sku " + sku);
            }
        } catch (NotAvailableException e) {
            Logger.e("ElbedorIAPHandler.purchase", e);
        }
    }

    public boolean inverntoryQueryFinished() {
        try {
            // When billing is not available, this returns false, the same as not ready.
            return MapProvider.getInstance().isBillingReady();
        } catch (NotAvailableException e) {
            return false;
        }
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
