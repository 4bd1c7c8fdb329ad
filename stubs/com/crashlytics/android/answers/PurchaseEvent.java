// Stand-in for Crashlytics Answers' PurchaseEvent: takes what is put into it and keeps none.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Answers itself records each value as an event attribute.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemPrice(BigDecimal value) {
        return this;
    }

    public PurchaseEvent putCurrency(Currency value) {
        return this;
    }

    public PurchaseEvent putItemId(String value) {
        return this;
    }

    public PurchaseEvent putItemType(String value) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean value) {
        return this;
    }
}
