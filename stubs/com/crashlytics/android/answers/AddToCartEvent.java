// Stand-in for Crashlytics Answers' AddToCartEvent: takes what is put into it and keeps none.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Answers itself records each value as an event attribute.
 */
public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent putItemId(String value) {
        return this;
    }

    public AddToCartEvent putItemType(String value) {
        return this;
    }

    public AddToCartEvent putItemPrice(BigDecimal value) {
        return this;
    }

    public AddToCartEvent putCurrency(Currency value) {
        return this;
    }
}
