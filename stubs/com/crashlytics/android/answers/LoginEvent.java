// Stand-in for Crashlytics Answers' LoginEvent: takes what is put into it and keeps none.
package com.crashlytics.android.answers;

/**
 * Answers stores these as event attributes.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String value) {
        return this;
    }

    public LoginEvent putSuccess(boolean value) {
        return this;
    }
}
