/*
 * Sends tracked events to Adjust, but only events whose name has a token in the map built by the
 * constructor, and only "In_app_purchase" gets one. For an event that has a token, every extra
 * becomes a partner parameter. Revenue is added when the attributes hold a Float or Double
 * "price_value" and a String "currency".
 */
package com.elbedor.android.lib.common.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.common.tracking.eventsinks.EventSink;

import java.util.HashMap;
import java.util.Map;

public class AdjustEventSink implements EventSink {

    private Map<String, String> adjustEventNameToTokenMap = new HashMap<>();

    /**
     * The same event name gets a different token depending on whether the build is the guide app.
     */
    public AdjustEventSink() {
        if (ElbedorBuildConfig.isGuideApp()) {
            this.adjustEventNameToTokenMap.put("In_app_purchase", "ADJUST_EVENT_TOKEN_GUIDE_APP");
        } else {
            this.adjustEventNameToTokenMap.put("In_app_purchase", "ADJUST_EVENT_TOKEN_DEFAULT");
        }
    }

    @Override
    public void trackEvent(String eventName, long time, Map<String, Object> attributes, Map<String, String> extras) {

        String eventToken = this.adjustEventNameToTokenMap.get(eventName);

        // Names without a token are dropped without notice, and nothing reaches Adjust.
        if (eventToken != null) {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);

            for (Map.Entry<String, String> extra : extras.entrySet()) {
                adjustEvent.addPartnerParameter(extra.getKey(), extra.getValue());
            }

            // Both keys must be present and of the right type. For example, an Integer price or a
            // missing currency still tracks the event, but with no revenue.
            if (attributes.containsKey("price_value") && attributes.containsKey("currency")) {
                Double price = null;
                Object priceValueObject = attributes.get("price_value");
                if (priceValueObject instanceof Float) {
                    price = ((Float) priceValueObject).doubleValue();
                } else if (priceValueObject instanceof Double) {
                    price = (Double) priceValueObject;
                }

                String currencyCode = null;
                Object currencyObject = attributes.get("currency");
                if (currencyObject instanceof String) {
                    currencyCode = (String) currencyObject;
                }

                if (price != null && currencyCode != null) {
                    adjustEvent.setRevenue(price, currencyCode);
                }
            }

            Adjust.trackEvent(adjustEvent);
        }
    }
}
