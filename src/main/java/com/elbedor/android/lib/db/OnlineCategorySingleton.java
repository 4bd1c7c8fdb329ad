/*
 * Loads every online category once into a map keyed by its string id. On the way it collects, in
 * display order, the level-1 categories that have a sort order.
 */
package com.elbedor.android.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.online.OnlineCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All online categories (table online_category) by id. Top-level categories with a sort order are
 * the ones listed in the in-guide category list.
 */
public class OnlineCategorySingleton {

    private static OnlineCategorySingleton instance;

    private final Map<String, OnlineCategory> categories = new HashMap<>();
    private final List<Category> displayedTopLevel = new ArrayList<>();

    public static synchronized OnlineCategorySingleton getInstance() {
        if (instance == null) {
            OnlineCategorySingleton s = new OnlineCategorySingleton();
            s.load();
            instance = s;
        }
        return instance;
    }

    private void load() {
        SQLiteDatabase db = CategoryDb.open(CityMaps2GoApplication.get());
        // Rows come sorted by level, then by sort order, so the top-level list is built already in
        // display order and needs no later sort.
        try (Cursor c = db.rawQuery("SELECT * FROM online_category ORDER BY category_level, sort_order", null)) {
            while (c.moveToNext()) {
                OnlineCategory category = new OnlineCategory(c, this);
                // A repeated id replaces the earlier map entry, while an earlier top-level entry
                // stays in the displayed list.
                categories.put(category.getCategoryId(), category);
                if (category.getCategoryLevel() == 1 && category.getSortOrder() != null) {
                    displayedTopLevel.add(category);
                }
            }
        } finally {
            db.close();
        }
    }

    public OnlineCategory getCategory(String categoryId) {
        return categoryId == null ? null : categories.get(categoryId);
    }

    public Collection<OnlineCategory> getCategories() {
        // A view of the map's values, so it reflects the map rather than being a separate
        // collection.
        return categories.values();
    }

    public List<Category> getDisplayedTopLevelCategories() {
        // The stored list itself, not a copy, so a change by one caller shows for every caller.
        return displayedTopLevel;
    }
}
