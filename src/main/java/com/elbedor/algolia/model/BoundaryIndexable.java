/*
 * Adapts one boundary record to the offline index: its UID is boundaryId in decimal, and only name
 * is offered as text to index. For example, boundaryId 42 gives the UID "42".
 */
package com.elbedor.algolia.model;

import com.algolia.search.Indexable;

/** One boundary (city, region, country) of a map's offline boundary index; its UID is the boundary id. */
public class BoundaryIndexable implements Indexable {

    public int boundaryId;
    /** 0 at the top of the chain. */
    public int parentId;
    public int level;
    public String name;
    public String name_en;
    public String name_de;
    public String name_fr;
    public String name_es;
    public String name_it;

    @Override
    public String getUID() {
        return Integer.toString(boundaryId);
    }

    @Override
    public String textToIndex() {
        return name;
    }
}
