// Stand-in for Crashlytics Answers' event base: keeps the attributes put into the event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {

    public final Map<String, Object> predefinedAttributes = new LinkedHashMap<>();
    public final Map<String, Object> customAttributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T predefined(String key, Object value) {
        if (value != null) {
            predefinedAttributes.put(key, value);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return (T) this;
    }
}
