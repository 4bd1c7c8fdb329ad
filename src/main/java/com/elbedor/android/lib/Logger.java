/*
 * Forwards log calls to android.util.Log at the matching level. Each message passes through
 * String.valueOf, so a null message is logged as the text "null". Overloads without a tag, or with
 * a null tag, use the fixed app tag.
 */
package com.elbedor.android.lib;

import android.util.Log;

/**
 * Static facade over android.util.Log; a null tag falls back to the app tag.
 */
public final class Logger {

    private static final String TAG = "CityGuide";

    private Logger() {
    }

    private static String tag(String tag) {
        return tag != null ? tag : TAG;
    }

    public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }
    public static void v(String tag, String msg) { Log.v(tag(tag), String.valueOf(msg)); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void d(String tag, String msg) { Log.d(tag(tag), String.valueOf(msg)); }
    /**
     * When only a Throwable is given, its toString becomes the message and its stack trace is
     * attached.
     */
    public static void d(String tag, Throwable t) { Log.d(tag(tag), String.valueOf(t), t); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag(tag), String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag(tag), String.valueOf(msg)); }
    /**
     * Unlike the d and e overloads, this one passes the throwable straight to Log.w with no
     * message.
     */
    public static void w(String tag, Throwable t) { Log.w(tag(tag), t); }
    public static void w(String tag, String msg, Throwable t) { Log.w(tag(tag), String.valueOf(msg), t); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag(tag), String.valueOf(msg)); }
    public static void e(String tag, Throwable t) { Log.e(tag(tag), String.valueOf(t), t); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag(tag), String.valueOf(msg), t); }

    /**
     * With report set, the message is logged once more through CrashlyticsHelper.
     */
    public static void e(String msg, boolean report) {
        // The message is logged first and reported second. The RuntimeException exists only to
        // carry msg, so its stack trace starts in this method.
        e(msg);
        if (report) {
            com.elbedor.android.lib.common.tracking.TrackingManager.CrashlyticsHelper.logException(new RuntimeException(msg));
        }
    }
}
