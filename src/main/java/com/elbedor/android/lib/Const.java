/*
 * Holds app-wide constants; the private constructor prevents instances.
 */
package com.elbedor.android.lib;

import android.util.SparseArray;

public final class Const {

    private Const() {
    }

    /**
     * Map id to the tour partner's location code; maps without an entry are searched by position.
     */
    public static final SparseArray<String> GYG_MAP_CODES = new SparseArray<>();

    /**
     * Ordered from best to worst; callers compare ordinals.
     */
    public enum MapSupportStatus {
        /**
         * Callers compare ordinals, so inserting or reordering constants changes the result of
         * every comparison.
         */
        MAP_FULLY_SUPPORTED, MAP_UPDATE_AVAILABLE, MAP_PARTIALLY_SUPPORTED, MAP_NOT_SUPPORTED
    }
}
