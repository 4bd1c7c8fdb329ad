// Stand-in for Crashlytics Answers' PurchaseEvent: keeps what is put into it.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemPrice(BigDecimal value) {
        return predefined("itemPrice", value);
    }

    public PurchaseEvent putCurrency(Currency value) {
        return predefined("currency", value);
    }

    public PurchaseEvent putItemId(String value) {
        return predefined("itemId", value);
    }

    public PurchaseEvent putItemType(String value) {
        return predefined("itemType", value);
    }

    public PurchaseEvent putSuccess(boolean value) {
        return predefined("success", value);
    }
}
