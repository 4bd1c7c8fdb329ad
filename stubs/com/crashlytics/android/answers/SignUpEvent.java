// Stand-in for Crashlytics Answers' SignUpEvent: takes what is put into it and keeps none.
package com.crashlytics.android.answers;

/**
 * Answers stores these as event attributes.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String value) {
        return this;
    }

    public SignUpEvent putSuccess(boolean value) {
        return this;
    }
}
