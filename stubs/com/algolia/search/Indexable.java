// Stand-in for the offline search SDK (com.algolia.search): what an index entry gives the Index stand-in.
package com.algolia.search;

import java.util.Collections;
import java.util.List;

public interface Indexable {

    /** The key of the entry in its index. */
    String getUID();

    /** The text a query is matched against; null matches no query. */
    String textToIndex();

    /** The tags that {@link SearchQuery#addTagFilter(String)} looks for. */
    default List<String> getTags() {
        return Collections.emptyList();
    }
}
