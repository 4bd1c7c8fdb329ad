// Stand-in for Crashlytics Answers: analytics are not rebuilt; it keeps every event logged to it.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    /**
     * Answers itself sends events on and keeps no such list; here every event stays.
     */
    public static final List<AnswersEvent<?>> logged = new ArrayList<>();

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logAddToCart(AddToCartEvent event) {
        logged.add(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        logged.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        logged.add(event);
    }

    public void logSearch(SearchEvent event) {
        logged.add(event);
    }

    public void logLogin(LoginEvent event) {
        logged.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        logged.add(event);
    }

    public void logCustom(CustomEvent event) {
        logged.add(event);
    }
}
