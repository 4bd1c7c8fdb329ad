/*
 * Callback pair for one search page; SearchManager calls exactly one of them per finished,
 * uncancelled task.
 */
package com.elbedor.android.lib.common.search;

/**
 * Called on the UI thread with a search page or its failure.
 */
public interface SearchResultListener {
    void onResult(ElbedorSearchResult result);

    void onError(Exception error);
}
