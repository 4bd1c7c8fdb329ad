// Stand-in for Crashlytics Answers' SearchEvent: keeps what is put into it.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String value) {
        return predefined("query", value);
    }
}
