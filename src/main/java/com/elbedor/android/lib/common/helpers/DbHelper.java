/*
 * Lets the app read columns that older schemas may lack. hasColumn asks SQLite for a table's
 * columns; the typed getters look the column up in the cursor and return the caller's default when
 * it is absent or NULL, otherwise the value boxed.
 */
package com.elbedor.android.lib.common.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Schema probes and null-safe column reads. A missing or NULL column gives the default.
 */
public final class DbHelper {

    private DbHelper() {
    }

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // The table name is put into the statement as given, so it must be a plain table name.
        final Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                // Compared ignoring case, as SQLite treats column names.
                if (column.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("name")))) return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    public static boolean hasColumn(Cursor c, String column) {
        return c.getColumnIndex(column) >= 0;
    }

    private static boolean isNull(Cursor c, String column) {
        final int i = c.getColumnIndex(column);
        // getColumnIndex gives -1 for a missing column, which is treated like NULL.
        return i < 0 || c.isNull(i);
    }

    public static String get(Cursor c, String column, String def) {
        return isNull(c, column) ? def : c.getString(c.getColumnIndex(column));
    }

    public static Integer getI(Cursor c, String column, Integer def) {
        // The index is looked up again after isNull; a NULL column never reaches getInt, so the
        // default is returned instead of 0.
        return isNull(c, column) ? def : Integer.valueOf(c.getInt(c.getColumnIndex(column)));
    }

    public static Long getL(Cursor c, String column, Long def) {
        return isNull(c, column) ? def : Long.valueOf(c.getLong(c.getColumnIndex(column)));
    }

    public static Double getD(Cursor c, String column, Double def) {
        return isNull(c, column) ? def : Double.valueOf(c.getDouble(c.getColumnIndex(column)));
    }
}
