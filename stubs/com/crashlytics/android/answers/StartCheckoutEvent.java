// Stand-in for Crashlytics Answers' StartCheckoutEvent: takes what is put into it and keeps none.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Answers itself records each value as an event attribute.
 */
public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putItemCount(int value) {
        return this;
    }

    public StartCheckoutEvent putCurrency(Currency value) {
        return this;
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal value) {
        return this;
    }
}
