// Stand-in for Crashlytics Answers' CustomEvent: an event under its own name.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public final String eventName;

    /**
     * A null name is kept here; Answers itself throws.
     */
    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
