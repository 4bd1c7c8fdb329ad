// Stand-in for the offline search SDK (com.algolia.search): one entry found by Index.search.
package com.algolia.search;

public class Hit<T> {

    public T userData;

    Hit(T userData) {
        this.userData = userData;
    }
}
