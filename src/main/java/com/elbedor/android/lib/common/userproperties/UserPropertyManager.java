package com.elbedor.android.lib.common.userproperties;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.common.helpers.UserFeatureHelper;

/**
 * The flags the server grants this user, kept with the user features synced from the hub.
 */
public class UserPropertyManager {

    private static UserPropertyManager instance;

    public static synchronized UserPropertyManager getInstance() {
        if (instance == null) instance = new UserPropertyManager();
        return instance;
    }

    public boolean has(String key) {
        return UserFeatureHelper.getInstance(CityMaps2GoApplication.get()).has(key);
    }
}
