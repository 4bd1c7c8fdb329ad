/*
 * Writes and reads values that may be null: each write puts a 1 or 0 byte first and the value only
 * when present, and each read checks that byte first. Reads must follow the same order and types
 * as the writes, or every later field is misread.
 */
package com.elbedor.android.lib.common.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nullable values: a presence byte, then the value when present.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    private static boolean readPresent(Parcel p) {
        // Any byte other than 1 counts as absent.
        return p.readByte() == 1;
    }

    private static boolean writePresent(Parcel p, Object value) {
        // E.g. null writes only the 0 byte, while an Integer 5 gives a 1 byte followed by the int.
        p.writeByte((byte) (value != null ? 1 : 0));
        return value != null;
    }

    public static String readStringFromParcel(Parcel p) {
        return readPresent(p) ? p.readString() : null;
    }

    public static void writeStringToParcel(Parcel p, String value) {
        if (writePresent(p, value)) p.writeString(value);
    }

    public static Integer readIntFromParcel(Parcel p) {
        // Absent gives null, never 0.
        return readPresent(p) ? p.readInt() : null;
    }

    public static void writeIntToParcel(Parcel p, Integer value) {
        if (writePresent(p, value)) p.writeInt(value);
    }

    public static Long readLongFromParcel(Parcel p) {
        return readPresent(p) ? p.readLong() : null;
    }

    public static void writeLongToParcel(Parcel p, Long value) {
        if (writePresent(p, value)) p.writeLong(value);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readParcelableFromParcel(Parcel p, ClassLoader loader) {
        // Unchecked cast: asking for the wrong T fails with ClassCastException where the result is
        // assigned.
        return readPresent(p) ? (T) p.readParcelable(loader) : null;
    }

    public static void writeParcelableToParcel(Parcel p, Parcelable value, int flags) {
        if (writePresent(p, value)) p.writeParcelable(value, flags);
    }
}
