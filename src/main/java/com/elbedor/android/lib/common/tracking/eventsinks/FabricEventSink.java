/*
 * Translates tracked events into Fabric Answers events. Purchase, sign-up, login, purchase-screen
 * and search names map to matching typed events, and any other name becomes a custom event. Each
 * case first pulls its dedicated fields out of the attributes map with the extract helpers, which
 * remove what they consume. Whatever remains then goes to translateAttributes as custom
 * attributes, so the call changes the caller's map. The Answers instance is fetched lazily, and
 * nothing is logged while it or the event name is null.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FabricEventSink implements EventSink {

    /**
     * Cached Answers instance, filled on first use by getAnswers.
     */
    private Answers answers;

    @Override
    public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags) {
        Answers answers = getAnswers();
        if (answers != null && eventName != null) {
            switch (eventName){
                // With no break, a completed purchase that was not restored falls through into the
                // failed-purchase case, which builds one PurchaseEvent for both names. Only a
                // completion state equal to "Restored" skips logging.
                case "In_app_purchase": {
                    Object attr = attributes.get("in_app_purchase_completion_state");
                    if ("Restored".equals(attr)) {
                        // restored purchases are not logged
                        break;
                    }
                }
                case "In_app_purchase_failed": {
                    PurchaseEvent purchaseEvent = new PurchaseEvent();
                    purchaseEvent.putItemPrice(extractItemPrice(attributes));
                    purchaseEvent.putCurrency(extractCurrency(attributes));
                    purchaseEvent.putItemId(extractString(attributes, "in_app_purchase_name"));
                    purchaseEvent.putItemType(extractString(attributes, "product"));
                    // True for a completed purchase that fell through, and false for
                    // "In_app_purchase_failed".
                    purchaseEvent.putSuccess("In_app_purchase".equals(eventName));
                    translateAttributes(purchaseEvent, attributes);
                    answers.logPurchase(purchaseEvent);
                    break;
                }
                case "User_register": {
                    SignUpEvent signUpEvent = new SignUpEvent();
                    signUpEvent.putMethod(extractString(attributes, "login_type"));
                    signUpEvent.putSuccess(true);
                    translateAttributes(signUpEvent, attributes);
                    answers.logSignUp(signUpEvent);
                    break;
                }
                case "User_login": {
                    LoginEvent loginEvent = new LoginEvent();
                    loginEvent.putMethod(extractString(attributes, "login_type"));
                    loginEvent.putSuccess(true);
                    translateAttributes(loginEvent, attributes);
                    answers.logLogin(loginEvent);
                    break;
                }
                case "In_app_purchase_opened": {
                    AddToCartEvent addToCartEvent = new AddToCartEvent();
                    // Opening a purchase screen logs two events, add-to-cart and start-checkout,
                    // which share the extracted price and currency; the item count is fixed at 1.
                    StartCheckoutEvent startCheckoutEvent = new StartCheckoutEvent();

                    addToCartEvent.putItemId(extractString(attributes, "in_app_purchase_name"));
                    startCheckoutEvent.putItemCount(1);

                    Currency currency = extractCurrency(attributes);
                    addToCartEvent.putCurrency(currency);
                    startCheckoutEvent.putCurrency(currency);

                    BigDecimal price = extractItemPrice(attributes);
                    addToCartEvent.putItemPrice(price);
                    startCheckoutEvent.putTotalPrice(price);

                    addToCartEvent.putItemType(extractString(attributes, "product"));

                    // Extraction runs before both calls, so both events receive the same leftover
                    // custom attributes.
                    translateAttributes(addToCartEvent, attributes);
                    translateAttributes(startCheckoutEvent, attributes);
                    answers.logAddToCart(addToCartEvent);
                    answers.logStartCheckout(startCheckoutEvent);
                    break;
                }
                case "In_map_search_found_object": {
                    SearchEvent searchEvent = new SearchEvent();
                    searchEvent.putQuery(extractString(attributes, "search_term"));

                    translateAttributes(searchEvent, attributes);
                    answers.logSearch(searchEvent);
                    break;
                }
                // Any other name, including "In_map_search_unsuccessful", is logged as a custom
                // event with that name.
                default: {
                    CustomEvent customEvent = new CustomEvent(eventName);
                    translateAttributes(customEvent, attributes);
                    answers.logCustom(customEvent);
                }
            }
        }
    }

    /**
     * Accepts only Float or Double prices, and a Float is widened, so 2.5f becomes 2.5. Any other
     * type returns null and the key stays in the map, so it is later sent as a custom attribute.
     */
    private BigDecimal extractItemPrice(Map<String, Object> attributes) {
        Double price = null;
        if (attributes.containsKey("price_value")) {
            Object priceObj = attributes.get("price_value");
            if (priceObj instanceof Float) {
                price = Double.valueOf((Float)priceObj);
            } else if (priceObj instanceof Double) {
                price = (Double)priceObj;
            }

            if (price != null) {
                attributes.remove("price_value");
                return BigDecimal.valueOf(price);
            }
        }
        return null;
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
     * currency, and that exception propagates out of trackEvent. A non-string currency value
     * reaches it through toString in extractString.
     */
    private Currency extractCurrency(Map<String, Object> attributes) {
        String currency = extractString(attributes, "currency");
        if (currency != null) {
            return Currency.getInstance(currency);
        }
        return null;
    }

    /**
     * Any non-null value is taken, with non-strings converted by toString, so an Integer 3 yields
     * "3". The key is removed only when a value was found; a missing key or a null value returns
     * null.
     */
    private String extractString(Map<String, Object> attributes, String key) {
        if (attributes.containsKey(key)) {
            Object value = attributes.get(key);
            String result = null;
            if (value instanceof String) {
                result = (String) value;
            } else if (value != null) {
                result = value.toString();
            }

            if (result != null) {
                attributes.remove(key);
                return result;
            }
        }
        return null;
    }


    /**
     * Numbers stay numeric, and other values go through TrackingManager.stringifyAttributeValue.
     * Entries with a null key or value are skipped but still count toward the limit of 20, so the
     * 21st entry in map iteration order stops the loop.
     */
    private void translateAttributes(AnswersEvent<? extends AnswersEvent> event, Map<String, Object> attributes) {
        int count = 0;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            count++;
            if (count > 20) {
                // only the first 20 attributes are sent
                break;
            }
            if (entry.getKey() != null && entry.getValue() != null) {
                if (entry.getValue() instanceof Number) {
                    event.putCustomAttribute(entry.getKey(), (Number) entry.getValue());
                } else {
                    event.putCustomAttribute(entry.getKey(), TrackingManager.stringifyAttributeValue(entry.getValue()));
                }
            }
        }
    }

    /**
     * A null result is not cached, so the next call asks Answers again.
     */
    private Answers getAnswers() {
        if (answers == null) {
            answers = Answers.getInstance();
        }
        return answers;
    }

}
