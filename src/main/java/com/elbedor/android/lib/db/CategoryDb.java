/*
 * Copies the bundled category database out of the assets and opens it read-only.
 */
package com.elbedor.android.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elbedor.android.lib.common.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * The bundled category names database (asset lib/category_names.sqlite), copied once per process
 * into the app's database folder and opened read-only.
 */
final class CategoryDb {

    private static final String NAME = "category_names.sqlite";
    /**
     * Process-wide flag: the first open in each process copies the file again even if it exists;
     * later opens copy only if the file is gone.
     */
    private static boolean copied = false;

    private CategoryDb() {
    }

    static synchronized SQLiteDatabase open(Context context) {
        File file = context.getDatabasePath(NAME);
        if (!copied || !file.exists()) {
            try {
                FileHelper.copyAssetsFile("lib/", NAME, file.getParent() + "/", context);
            } catch (IOException e) {
                // A failed copy becomes an unchecked IllegalStateException.
                throw new IllegalStateException("category database missing", e);
            }
            copied = true;
        }
        // Each call opens a new database handle, which the caller owns and closes.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
