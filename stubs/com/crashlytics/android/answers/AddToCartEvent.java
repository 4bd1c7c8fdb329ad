// Stand-in for Crashlytics Answers' AddToCartEvent: keeps what is put into it.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent putItemId(String value) {
        return predefined("itemId", value);
    }

    public AddToCartEvent putItemType(String value) {
        return predefined("itemType", value);
    }

    public AddToCartEvent putItemPrice(BigDecimal value) {
        return predefined("itemPrice", value);
    }

    public AddToCartEvent putCurrency(Currency value) {
        return predefined("currency", value);
    }
}
