/*
 * Holds one static observer and forwards billing events to it: each method reads the observer
 * under the class lock and posts a Runnable to it, so the callback runs asynchronously on the
 * observer's Handler thread. Registering again replaces the earlier observer.
 */
package com.elbedor.android.lib.billing;

/**
 * Routes every billing answer to the registered observer; without one the answer is dropped.
 */
public class ResponseHandler {

    private static PurchaseObserver sObserver;

    /**
     * Passing null unregisters, and answers arriving afterwards are dropped.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sObserver = observer;
    }

    static synchronized void billingSupported(final boolean supported) {
        // The observer is copied into a final local so the posted lambda calls the observer
        // registered when the event arrived, even if register runs again before the Runnable does.
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(() -> o.onBillingSupported(supported));
    }

    static synchronized void purchaseStateChanged(final Consts.PurchaseState state, final String itemId, final long purchaseTime, final String developerPayload) {
        final PurchaseObserver o = sObserver;
        // The quantity passed on is always 1.
        if (o != null) o.post(() -> o.onPurchaseStateChange(state, itemId, 1, purchaseTime, developerPayload));
    }

    static synchronized void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(() -> o.onRequestPurchaseResponse(request, code));
    }

    static synchronized void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(() -> o.onRestoreTransactionsResponse(request, code));
    }
}
