// Stand-in for Crashlytics Answers' event base: takes the custom attributes put into the event and
// keeps none (analytics are not rebuilt).
package com.crashlytics.android.answers;

public abstract class AnswersEvent<T extends AnswersEvent> {

    /**
     * Answers itself stores the pair as a custom attribute.
     */
    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        return (T) this;
    }
}
