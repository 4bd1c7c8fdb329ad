/*
 * Loads every offline category once, on first use, into an id-keyed sparse array and then adds the
 * user pin category. Later lookups only read that array.
 */
package com.elbedor.android.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.model.offline.OfflineCategory;

/**
 * All offline categories (three levels of table ulm_obj_type) by id, plus the user pin category.
 */
public class OfflineCategorySingleton {

    private static OfflineCategorySingleton instance;

    private final SparseArray<OfflineCategory> categories = new SparseArray<>();

    /**
     * Synchronized, and the instance is published only after load returns, so no caller sees a
     * half-filled array. If load throws, instance stays null and the next call loads again.
     */
    public static synchronized OfflineCategorySingleton getInstance() {
        if (instance == null) {
            OfflineCategorySingleton s = new OfflineCategorySingleton();
            s.load();
            instance = s;
        }
        return instance;
    }

    private void load() {
        CityMaps2GoApplication app = CityMaps2GoApplication.get();
        SQLiteDatabase db = CategoryDb.open(app);
        try (Cursor c = db.rawQuery("SELECT * FROM ulm_obj_type", null)) {
            while (c.moveToNext()) {
                // parents first: the level 2 and 3 constructors look their parent up here
                for (String col : new String[]{"cat1_id", "cat2_id", "obj_type_id"}) {
                    int id = c.getInt(c.getColumnIndex(col));
                    // One row names its category and both ancestors, so an id met again in later
                    // rows is skipped and the first row that mentions it builds it.
                    if (categories.get(id) == null) {
                        categories.put(id, new OfflineCategory(id, c, this));
                    }
                }
            }
        } finally {
            db.close();
        }
        // Put after the table, so a table row with the same id would be replaced by this entry.
        categories.put(OfflineCategory.OFFLINE_CATEGORY_USER_PIN, new OfflineCategory(OfflineCategory.OFFLINE_CATEGORY_USER_PIN,
                app.getString(R.string.category_user_pin), app.getString(R.string.category_user_pins), 0, true, true, null, 1, null));
    }

    public OfflineCategory getCategory(int categoryId) {
        return categories.get(categoryId);
    }
}
