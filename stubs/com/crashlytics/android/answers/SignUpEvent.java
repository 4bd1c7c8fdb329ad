// Stand-in for Crashlytics Answers' SignUpEvent: keeps what is put into it.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String value) {
        return predefined("method", value);
    }

    public SignUpEvent putSuccess(boolean value) {
        return predefined("success", value);
    }
}
