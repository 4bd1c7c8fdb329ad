/*
 * Forwards tracked events to Adjust, but only events whose name has a token in a map built at
 * construction. Each such event carries the tags as partner parameters and, when the attributes
 * allow it, a revenue amount.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.elbedor.android.lib.ElbedorBuildConfig;

import java.util.HashMap;
import java.util.Map;

public class AdjustEventSink implements EventSink {

    /**
     * Keys are app event names and values are Adjust event tokens; trackEvent drops any event name
     * that is absent here.
     */
    private Map<String, String> adjustEventNameToTokenMap = new HashMap<>();

    public AdjustEventSink() {
        if ("release".equals("release")) {
            // The token stored for "In_app_purchase" differs between the guide app and the other
            // app build.
            if (ElbedorBuildConfig.isGuideApp()) {
                adjustEventNameToTokenMap.put("In_app_purchase", "t25zrz");
            } else {
                adjustEventNameToTokenMap.put("In_app_purchase", "6i7zkw");
            }
        } else {
            if (ElbedorBuildConfig.isGuideApp()) {
                adjustEventNameToTokenMap.put("In_app_purchase", "z6xnt9");
            } else {
                adjustEventNameToTokenMap.put("In_app_purchase", "1rwedz");
            }
        }
    }

    @Override
    public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags) {
        String adjustEventToken = adjustEventNameToTokenMap.get(eventName);
        if (adjustEventToken != null) {
            AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            }

            Double price = null;
            String currency = null;
            // Revenue is set only when both keys are present, the price is a Float or Double and
            // the currency is a String. For example, a Float 2.5 with "EUR" gives revenue 2.5 EUR,
            // while an Integer price or a missing currency leaves the event without revenue.
            if (attributes.containsKey("price_value") && attributes.containsKey("currency")) {
                Object priceObj = attributes.get("price_value");
                if (priceObj instanceof Float) {
                    price = Double.valueOf((Float)priceObj);
                } else if (priceObj instanceof Double) {
                    price = (Double)priceObj;
                }
                Object currencyObj = attributes.get("currency");
                if (currencyObj instanceof String) {
                    currency = (String) currencyObj;
                }

                if (price != null && currency != null) {
                    adjustEvent.setRevenue(price, currency);
                }
            }

            Adjust.trackEvent(adjustEvent);
        }
    }

}
