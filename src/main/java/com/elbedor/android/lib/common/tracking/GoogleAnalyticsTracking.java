/*
 * Logs analytics calls through Logger instead of sending them: exceptions go out as warnings,
 * events and screen views as info lines.
 */
package com.elbedor.android.lib.common.tracking;

import com.elbedor.android.lib.Logger;

/**
 * Static facade over the analytics service; with no analytics SDK in this build the hits go to the
 * log.
 */
public final class GoogleAnalyticsTracking {

    private static final String TAG = "GoogleAnalyticsTracking";

    /**
     * Private constructor, so only the static methods are used.
     */
    private GoogleAnalyticsTracking() {
    }

    public static void exception(Throwable t, boolean fatal) {
        // fatal only appears in the message text; it changes nothing else.
        Logger.w(TAG, "exception (fatal=" + fatal + ")", t);
    }

    public static void exception(String description, boolean fatal) {
        Logger.w(TAG, "exception (fatal=" + fatal + "): " + description);
    }

    public static void event(String category, String action, String label, long value) {
        Logger.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public static void screenView(String screenName) {
        Logger.i(TAG, "screen " + screenName);
    }
}
