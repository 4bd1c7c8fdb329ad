// Stand-in for Crashlytics Answers' SearchEvent: takes what is put into it and keeps none.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    /**
     * Answers stores the query as an attribute.
     */
    public SearchEvent putQuery(String value) {
        return this;
    }
}
