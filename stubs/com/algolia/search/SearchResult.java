// Stand-in for the offline search SDK (com.algolia.search): the result of Index.search, best hit first.
package com.algolia.search;

import java.util.List;

public class SearchResult<T> {

    public final List<Hit<T>> hits;

    SearchResult(List<Hit<T>> hits) {
        this.hits = hits;
    }
}
