/*
 * Looks up per-category drawables and colours at run time by building a resource name from the
 * category id and asking the application's Resources for its identifier. A missing resource yields
 * 0 rather than an exception.
 */
package com.elbedor.android.lib.common.helpers;

import com.elbedor.android.lib.CityMaps2GoApplication;

/**
 * Per-category resources, found by name for an offline category id; 0 when the category has none.
 */
public final class ResourcesHelper {

    private ResourcesHelper() {
    }

    /**
     * getIdentifier searches only the app's own package. Callers must check for 0 before passing
     * the id to anything that loads a resource.
     */
    private static int find(String name, String type) {
        CityMaps2GoApplication app = CityMaps2GoApplication.get();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    public static int getPoiCategoryHeaderResource(int categoryId) {
        return find("mapcat_" + categoryId + "_header", "drawable");
    }

    public static int getPoiCategoryPinResource(int categoryId) {
        return find("ic_userpin_" + categoryId, "drawable");
    }

    public static int getPoiCategoryColor(int categoryId) {
        return find("color_cat_" + categoryId, "color");
    }
}
