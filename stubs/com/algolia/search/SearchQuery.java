// Stand-in for the offline search SDK (com.algolia.search): a full-text query, optionally limited to tags.
package com.algolia.search;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {

    final String query;
    final List<String> tags = new ArrayList<>();

    public SearchQuery() {
        this("");
    }

    public SearchQuery(String query) {
        this.query = query;
    }

    public SearchQuery addTagFilter(String tag) {
        tags.add(tag);
        return this;
    }
}
