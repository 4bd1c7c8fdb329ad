/*
 * Reads per-user flags from the private preferences file user_properties. A flag counts as granted
 * when its key is present, whatever its value.
 */
package com.elbedor.android.lib.common.userproperties;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbedor.android.lib.CityMaps2GoApplication;

/**
 * Flags granted to this user (e.g. DEBUG_SHOW_LOCATION_NOTIFICATIONS), kept as the keys of the
 * SharedPreferences "user_properties".
 */
public class UserPropertyManager {

    private final SharedPreferences prefs;

    private UserPropertyManager(Context ctx) {
        prefs = ctx.getSharedPreferences("user_properties", Context.MODE_PRIVATE);
    }

    /** Null before the application exists. */
    public static UserPropertyManager getInstance() {
        CityMaps2GoApplication app = CityMaps2GoApplication.get();
        // Each call builds a new manager over the same preferences, so callers must handle the
        // null case.
        return app == null ? null : new UserPropertyManager(app);
    }

    public boolean has(String key) {
        return prefs.contains(key);
    }
}
