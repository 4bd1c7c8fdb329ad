// Stand-in for Crashlytics Answers' LoginEvent: keeps what is put into it.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String value) {
        return predefined("method", value);
    }

    public LoginEvent putSuccess(boolean value) {
        return predefined("success", value);
    }
}
