// Stand-in for Facebook app events' AppEventsLogger: analytics are not rebuilt; it keeps every event
// logged to it as a Bundle of its parameters plus "_eventName" (and "_valueToSum" for purchases).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public static final List<Bundle> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Events only go into the static logged list here, while Facebook's logger queues them and
     * sends them to Facebook's servers.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("_eventName", eventName);
        logged.add(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("fb_currency", currency.getCurrencyCode());
        event.putDouble("_valueToSum", purchaseAmount.doubleValue());
        logEvent("fb_mobile_purchase", event);
    }
}
