// Stand-in for Crashlytics Answers' StartCheckoutEvent: keeps what is put into it.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putItemCount(int value) {
        return predefined("itemCount", value);
    }

    public StartCheckoutEvent putCurrency(Currency value) {
        return predefined("currency", value);
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal value) {
        return predefined("totalPrice", value);
    }
}
