/*
 * Adapts one category to the offline index, with tagID as its UID and categoryName as its indexed
 * text. parentID and iconID stay at -1 until they are filled in.
 */
package com.elbedor.algolia.model;

import com.algolia.search.Indexable;

/** One category of the offline category index; its UID is the tag id. */
public class MapObjectCategoriesIndexable implements Indexable {

    public String categoryName;
    public String tagID;
    /** -1 at top level. */
    public int parentID = -1;
    /** -1 when the category has no icon. */
    public int iconID = -1;

    @Override
    public String getUID() {
        return tagID;
    }

    @Override
    public String textToIndex() {
        return categoryName;
    }
}
