// Stand-in for the store's in-app billing service (the store app's billing API v2, not served).
// Nothing can be paid here: a purchase request answers "user canceled" and a restore finds
// nothing, unless a test's own call records an item as owned with setOwned.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MarketBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Set<String> owned = new LinkedHashSet<>();
    private static final List<String> requests = new ArrayList<>();

    /** For tests only: the store's records show productId as bought; null forgets all purchases and requests. */
    public static synchronized void setOwned(String productId) {
        if (productId == null) {
            owned.clear();
            requests.clear();
        } else {
            owned.add(productId);
        }
    }

    /** The requests received so far, e.g. "REQUEST_PURCHASE plus". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized boolean checkBillingSupported(String packageName) {
        requests.add("CHECK_BILLING_SUPPORTED");
        return true;
    }

    /**
     * Here the result comes back at once; the store's API v2 instead answers a purchase request
     * with a pending intent and reports the outcome later by broadcast.
     */
    public static synchronized int requestPurchase(String packageName, String productId) {
        requests.add("REQUEST_PURCHASE " + productId);
        return owned.contains(productId) ? RESULT_OK : RESULT_USER_CANCELED;
    }

    /** The product ids this user owns. */
    public static synchronized List<String> restoreTransactions(String packageName) {
        requests.add("RESTORE_TRANSACTIONS");
        return new ArrayList<>(owned);
    }
}
