/*
 * Sends tracked events to the Facebook App Events logger. A purchase goes to logPurchase when
 * price and currency can be read, a registration becomes the standard completed-registration
 * event, and both map search outcomes become the standard searched event. Fields used for standard
 * parameters are removed from the attributes map, and translateAttributes copies what is left into
 * a Bundle with typed values. Other names are logged as custom events carrying all attributes. The
 * logger is created on first use from the application object.
 */
package com.elbedor.android.lib.common.tracking.eventsinks;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FacebookEventSink implements EventSink {

    private AppEventsLogger logger;

    @Override
    public void trackEvent(String eventName, long creation, Map<String, Object> attributes, Map<String, String> tags) {
        AppEventsLogger logger = getLogger();
        if (logger != null && eventName != null) {
            switch (eventName) {
                case "In_app_purchase": {
                    Double price = null;
                    Currency currency = null;
                    Bundle params = new Bundle();

                    // A Float or Double price is removed from the map once read, even when no
                    // currency is found later, so the logEvent fallback then carries no
                    // price_value entry.
                    if (attributes.containsKey("price_value")) {
                        Object priceObj = attributes.get("price_value");
                        if (priceObj instanceof Float) {
                            price = Double.valueOf((Float) priceObj);
                        } else if (priceObj instanceof Double) {
                            price = (Double) priceObj;
                        }
                        if (price != null) {
                            attributes.remove("price_value");
                        }
                    }
                    // Only a String value is used and removed; Currency.getInstance throws
                    // IllegalArgumentException for an unknown currency code.
                    if (attributes.containsKey("currency")) {
                        Object currencyObj = attributes.get("currency");
                        String currencyString = null;
                        if (currencyObj instanceof String) {
                            currencyString = (String) currencyObj;
                        }

                        if (currencyString != null) {
                            currency = Currency.getInstance(currencyString);
                            attributes.remove("currency");
                        }
                    }
                    if (attributes.containsKey("in_app_purchase_name")) {
                        Object inAppPurchaseObj = attributes.get("in_app_purchase_name");
                        String inAppPurchaseString = null;
                        if (inAppPurchaseObj instanceof String) {
                            inAppPurchaseString = (String) inAppPurchaseObj;
                        }

                        if (inAppPurchaseString != null) {
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, inAppPurchaseString);
                            attributes.remove("in_app_purchase_name");
                        }
                    }

                    // logPurchase needs both a price and a currency. Otherwise the event is logged
                    // under its own name with the remaining attributes and, if present, the
                    // content id.
                    if (price != null && currency != null) {
                        logger.logPurchase(BigDecimal.valueOf(price), currency, translateAttributes(attributes, params));
                    } else {
                        logger.logEvent(eventName, translateAttributes(attributes, params));
                    }
                    break;
                }
                case "User_register": {
                    Bundle registrationBundle = new Bundle();
                    // A login_type string becomes the registration method parameter and is removed
                    // from the map so it is not sent twice.
                    if (attributes.containsKey("login_type")) {
                        Object loginTypeObj = attributes.get("login_type");
                        String loginTypeString = null;
                        if (loginTypeObj instanceof String) {
                            loginTypeString = (String) loginTypeObj;
                        }

                        if (loginTypeString != null) {
                            registrationBundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, loginTypeString);
                            attributes.remove("login_type");
                        }
                    }
                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, translateAttributes(attributes, registrationBundle));
                    break;
                }
                case "In_map_search_found_object":
                case "In_map_search_unsuccessful": {
                    Bundle searchBundle = new Bundle();
                    if (attributes.containsKey("search_term")) {
                        Object searchTermObj = attributes.get("search_term");
                        String searchTermString = null;
                        if (searchTermObj instanceof String) {
                            searchTermString = (String) searchTermObj;
                        }

                        if (searchTermString != null) {
                            searchBundle.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchTermString);
                            attributes.remove("search_term");
                        }
                    }
                    // The success parameter is 0 for "In_map_search_unsuccessful" and 1 for a
                    // found object, so both names share one standard event.
                    searchBundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, ("In_map_search_unsuccessful".equals(eventName) ? 0 : 1));
                    logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, translateAttributes(attributes, searchBundle));
                    break;
                }
                default:
                    logger.logEvent(eventName, translateAttributes(attributes, null));
            }
        }
    }

    /**
     * A null attributes map returns result unchanged, which may be null, and a null result gets a
     * fresh Bundle. Integer, Long, Short, Byte, Float, Double and Boolean values keep their type,
     * and anything else goes through TrackingManager.stringifyAttributeValue. Entries with a null
     * key or value are skipped. An attribute whose key is already in result, such as the content
     * id, overwrites that entry.
     */
    private Bundle translateAttributes(Map<String, Object> attributes, Bundle result) {
        if (attributes == null) {
            return result;
        }
        if (result == null) {
            result = new Bundle();
        }

        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String entryKey = entry.getKey();
            Object entryValue = entry.getValue();

            if (entryKey != null && entryValue != null) {
                if (entryValue instanceof Integer) {
                    result.putInt(entryKey, (int) entryValue);
                } else if (entryValue instanceof Long) {
                    result.putLong(entryKey, (long) entryValue);
                } else if (entryValue instanceof Short) {
                    result.putShort(entryKey, (short) entryValue);
                } else if (entryValue instanceof Byte) {
                    result.putByte(entryKey, (byte) entryValue);
                } else if (entryValue instanceof Float) {
                    result.putFloat(entryKey, (float) entryValue);
                } else if (entryValue instanceof Double) {
                    result.putDouble(entryKey, (double) entryValue);
                } else if (entryValue instanceof Boolean) {
                    result.putBoolean(entryKey, (boolean) entryValue);
                } else {
                    result.putString(entryKey, TrackingManager.stringifyAttributeValue(entryValue));
                }
            }
        }
        return result;
    }

    /**
     * Built once and reused, using the Context returned by CityMaps2GoApplication.get().
     */
    private AppEventsLogger getLogger() {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(CityMaps2GoApplication.get());
        }
        return logger;
    }

}
