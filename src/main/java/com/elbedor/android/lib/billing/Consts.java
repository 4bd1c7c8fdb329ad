/*
 * Maps the store's numeric billing response codes onto enum constants by position, so the order of
 * ResponseCode's constants must keep matching the store's numbering.
 */
package com.elbedor.android.lib.billing;

/**
 * States and response codes of the store's billing API; a response code's ordinal is the store's
 * numeric code.
 */
public class Consts {

    public enum PurchaseState { PURCHASED }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        public static ResponseCode valueOf(int code) {
            // Any code outside the range of constants, e.g. -1 or 7, becomes RESULT_ERROR, while 3
            // gives RESULT_BILLING_UNAVAILABLE.
            return code >= 0 && code < values().length ? values()[code] : RESULT_ERROR;
        }
    }
}
