/*
 * Forwards billing requests to MarketBillingService using the package name of the stored context,
 * and passes each outcome on to ResponseHandler. setContext must be called first, because every
 * request reads mContext. A successful purchase, and each restored product, is reported as
 * PURCHASED with the current time. restoreTransactions reports RESULT_OK after the last restored
 * product.
 */
package com.elbedor.android.lib.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends billing requests to the store's billing service. The answers reach the registered
 * PurchaseObserver through ResponseHandler.
 */
public class BillingService {

    private Context mContext;

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    public boolean checkBillingSupported() {
        boolean supported = MarketBillingService.checkBillingSupported(mContext.getPackageName());
        ResponseHandler.billingSupported(supported);
        return supported;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        int code = MarketBillingService.requestPurchase(mContext.getPackageName(), productId);
        // The response code is reported before any purchase state, so listeners see the code
        // first. The payload is passed on only when the purchase succeeds.
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.valueOf(code));
        if (code == MarketBillingService.RESULT_OK) {
            ResponseHandler.purchaseStateChanged(Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), developerPayload);
        }
        return true;
    }

    public boolean restoreTransactions() {
        // Each restored product is reported with a null payload and the time of the restore, not
        // the time of the original purchase.
        for (String productId : MarketBillingService.restoreTransactions(mContext.getPackageName())) {
            ResponseHandler.purchaseStateChanged(Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), null);
        }
        ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    /**
     * RequestPurchase and RestoreTransactions only label a request in the response code report,
     * and their toString provides the label text.
     */
    public class RequestPurchase {
        private final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }

        @Override
        public String toString() {
            return "RequestPurchase " + mProductId;
        }
    }

    public class RestoreTransactions {
        @Override
        public String toString() {
            return "RestoreTransactions";
        }
    }
}
