/*
 * Holds one page of search hits together with the query that produced it, whether the page came
 * from the online index, and whether it is the last page. It also holds a callable that computes
 * the following page, which SearchManager builds and which callers pass back into its search to
 * page further.
 */
package com.elbedor.android.lib.common.search;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * One page of hits: MapObjects or Places, as the query asked.
 */
public class ElbedorSearchResult {

    private final ElbedorSearchQuery searchQuery;
    private final List<?> searchResults;
    private final boolean onlineSearch;
    private final boolean lastPage;
    private final Callable<ElbedorSearchResult> nextSearchCallable;

    ElbedorSearchResult(ElbedorSearchQuery searchQuery, List<?> searchResults, boolean onlineSearch, boolean lastPage, Callable<ElbedorSearchResult> next) {
        this.searchQuery = searchQuery;
        this.searchResults = searchResults;
        this.onlineSearch = onlineSearch;
        this.lastPage = lastPage;
        this.nextSearchCallable = next;
    }

    public ElbedorSearchQuery getSearchQuery() {
        return searchQuery;
    }

    public boolean isOnlineSearch() {
        return onlineSearch;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    /**
     * The cast is unchecked. Elements are Place objects when the query set placeResults, else
     * MapObject, so a wrong T fails only when an element is read.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSearchResults() {
        return (List<T>) searchResults;
    }

    public Callable<ElbedorSearchResult> getNextSearchCallable() {
        return nextSearchCallable;
    }
}
