/*
 * Turns app tracking events into Crashlytics Answers events. trackEvent maps known names to a type
 * number. It then builds the matching predefined event (add-to-cart plus checkout, purchase,
 * search, login or sign-up), or a custom event for any other name, and logs it. The extract
 * helpers remove each key they consume from the caller's attribute map, so translateAttributes
 * then forwards only the remaining entries as custom attributes.
 */
package com.elbedor.android.lib.common.tracking;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.elbedor.android.lib.common.tracking.eventsinks.EventSink;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FabricEventSink implements EventSink {

    private Answers answers;


    @Override
    public void trackEvent(String eventName, long time, Map<String, Object> attributes, Map<String, String> extras) {

        Answers answers = getAnswers();

        // If there is no Answers instance or no event name, nothing is logged.
        if (answers != null && eventName != null) {

            // No case below matches -1, so unknown names fall to default and become custom events
            // named after the event.
            int eventType = -1;

            switch (eventName) {
                case "In_app_purchase_opened":
                    eventType = 0;
                    break;
                case "In_app_purchase":
                    eventType = 1;
                    break;
                case "In_app_purchase_failed":
                    eventType = 2;
                    break;
                case "In_map_search_found_object":
                    eventType = 3;
                    break;
                case "User_login":
                    eventType = 4;
                    break;
                case "User_register":
                    eventType = 5;
                    break;
            }

            switch (eventType) {
                // One set of values feeds two events. The price is extracted once and shared,
                // because extraction removes "price_value" and a second call would return null.
                case 0:
                    AddToCartEvent addToCartEvent = new AddToCartEvent();
                    StartCheckoutEvent checkoutEvent = new StartCheckoutEvent();

                    String product = extractString(attributes, "in_app_purchase_name");

                    addToCartEvent.putItemId(product);
                    checkoutEvent.putItemCount(1);

                    Currency currency = extractCurrency(attributes);
                    addToCartEvent.putCurrency(currency);
                    checkoutEvent.putCurrency(currency);

                    BigDecimal price = extractItemPrice(attributes);
                    addToCartEvent.putItemPrice(price);
                    checkoutEvent.putTotalPrice(price);

                    addToCartEvent.putItemType(extractString(attributes, "product"));

                    // The second translation sees the same remaining attributes, because
                    // translateAttributes removes nothing.
                    translateAttributes(addToCartEvent, attributes);
                    translateAttributes(checkoutEvent, attributes);

                    answers.logAddToCart(addToCartEvent);
                    answers.logStartCheckout(checkoutEvent);
                    break;

                case 1:
                    // A restored purchase logs nothing. Any other completed purchase falls through
                    // into case 2 and shares its PurchaseEvent building.
                    if ("Restored".equals(attributes.get("in_app_purchase_completion_state"))) {
                        // discard restored purchase
                        break;
                    }

                    // NO BREAK HERE

                case 2:
                    PurchaseEvent purchaseEvent = new PurchaseEvent();

                    purchaseEvent.putItemPrice(extractItemPrice(attributes));
                    purchaseEvent.putCurrency(extractCurrency(attributes));

                    purchaseEvent.putItemId(extractString(attributes, "in_app_purchase_name"));
                    purchaseEvent.putItemType(extractString(attributes, "product"));

                    // This is true only for "In_app_purchase", so the fall-through from case 1
                    // reports success and case 2 reports failure.
                    purchaseEvent.putSuccess("In_app_purchase".equals(eventName));

                    translateAttributes(purchaseEvent, attributes);

                    answers.logPurchase(purchaseEvent);
                    break;

                case 3:
                    SearchEvent searchEvent = new SearchEvent();

                    searchEvent.putQuery(extractString(attributes, "search_term"));

                    translateAttributes(searchEvent, attributes);

                    answers.logSearch(searchEvent);
                    break;

                case 4:
                    LoginEvent loginEvent = new LoginEvent();

                    loginEvent.putMethod(extractString(attributes, "login_type"));
                    // Login and sign-up are always reported as successful, and only "login_type"
                    // is consumed, as the method.
                    loginEvent.putSuccess(true);

                    translateAttributes(loginEvent, attributes);

                    answers.logLogin(loginEvent);
                    break;

                case 5:
                    SignUpEvent signUpEvent = new SignUpEvent();

                    signUpEvent.putMethod(extractString(attributes, "login_type"));
                    signUpEvent.putSuccess(true);

                    translateAttributes(signUpEvent, attributes);

                    answers.logSignUp(signUpEvent);
                    break;

                default:
                    CustomEvent customEvent = new CustomEvent(eventName);
                    translateAttributes(customEvent, attributes);
                    answers.logCustom(customEvent);
                    break;
            }
        }

    }

    /**
     * Converts a Float or Double "price_value" to a BigDecimal and removes the key. For any other
     * type the method returns null and keeps the key, so that value is later forwarded as a custom
     * attribute.
     */
    private BigDecimal extractItemPrice(Map<String, Object> attributes) {
        if (attributes.containsKey("price_value")) {
            Double price = null;
            Object priceValueObject = attributes.get("price_value");
            if (priceValueObject instanceof Float) {
                price = ((Float) priceValueObject).doubleValue();
            } else if (priceValueObject instanceof Double) {
                price = (Double) priceValueObject;
            }

            if (price != null) {
                attributes.remove("price_value");
                return BigDecimal.valueOf(price);
            }
        }

        return null;
    }

    /**
     * A missing key gives null. A string that is not a known currency code makes
     * Currency.getInstance throw IllegalArgumentException, which is not caught here.
     */
    private Currency extractCurrency(Map<String, Object> attributes) {
        String currencyCode = extractString(attributes, "currency");

        if (currencyCode != null) {
            return Currency.getInstance(currencyCode);
        }

        return null;
    }

    /**
     * Non-string values go through toString; for example, Integer 3 becomes "3". The key is
     * removed only when a result is returned, so an entry with a null value stays in the map.
     */
    private String extractString(Map<String, Object> attributes, String name) {
        if (attributes.containsKey(name)) {
            Object value = attributes.get(name);
            String result = null;
            if (value instanceof String) {
                result = (String) value;
            } else if (value != null) {
                result = value.toString();
            }

            if (result != null) {
                attributes.remove(name);
                return result;
            }
        }

        return null;
    }

    /**
     * Numbers keep their numeric type, and every other value goes through
     * TrackingManager.stringifyAttributeValue.
     */
    private void translateAttributes(AnswersEvent<? extends AnswersEvent> event, Map<String, Object> attributes) {

        int eventAttributeIndex = 0;

        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            // event is limited to 20 attributes
            if (++eventAttributeIndex > 20) break;

            if (attribute.getKey() == null || attribute.getValue() == null) {
                continue;
            }

            if (attribute.getValue() instanceof Number) {
                event.putCustomAttribute(attribute.getKey(), (Number) attribute.getValue());
            } else {
                event.putCustomAttribute(attribute.getKey(), TrackingManager.stringifyAttributeValue(attribute.getValue()));
            }
        }
    }

    /**
     * Looked up on first use. While Answers.getInstance returns null, the lookup is tried again on
     * every call.
     */
    private Answers getAnswers() {
        if (this.answers == null) {
            this.answers = Answers.getInstance();
        }

        return this.answers;
    }
}
