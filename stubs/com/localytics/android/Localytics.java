// Stand-in for the Localytics analytics SDK (com.localytics.android, not served): screen views go to the log.
package com.localytics.android;

import android.util.Log;

public class Localytics {
    public static void tagScreen(String screenName) {
        Log.d("Localytics", "screen " + screenName);
    }
}
