/*
 * Gives fixed answers for this build. It reports its application id, that it is neither a guide
 * app nor a pro app, that it shows ads and is not unlocked, and that in-app purchases and reviews
 * use the "play" store.
 */
package com.elbedor.android.lib;

/**
 * Build-time facts of this build (the multi-city app sold through the Play store).
 */
public final class ElbedorBuildConfig {

    private static final String APPLICATION_ID = "com.elbedor.android.lib";

    private ElbedorBuildConfig() {
    }

    public static String getApplicationId() {
        return APPLICATION_ID;
    }

    public static boolean isGuideApp() {
        return false;
    }

    /**
     * Returns 0, consistent with isGuideApp returning false.
     */
    public static int getGuideBundledMapId() {
        return 0;
    }

    public static String getGuideUpsellApplicationId() {
        return null;
    }

    public static String getIapStore() {
        return "play";
    }

    public static String getReviewStore() {
        return "play";
    }

    public static String getProUpsellApplicationId() {
        return null;
    }

    /**
     * These three methods are package-private. Code outside this package reaches them through the
     * wrapper methods in CityMaps2GoApplication.
     */
    static boolean isProApp() {
        return false;
    }

    static boolean hasFactoryShowAds() {
        return true;
    }

    static boolean isFactoryUnlocked() {
        return false;
    }
}
