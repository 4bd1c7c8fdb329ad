package com.elbedor.algolia.model;

/** Listener handed to the category index; the index reports nothing back to it. */
public class MapObjectCategoriesIndexableListener {
}
