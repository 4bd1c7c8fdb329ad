/*
 * Builds links and intents for tour partners. It produces a store link, carrying a campaign
 * referrer, for installing one partner's app, and a test of whether to advertise that app. It also
 * builds the intent that opens another partner's tour in its app or, when that app is absent, in
 * an in-app web page. Package checks go through DeviceHelper, and the ad state comes from
 * UnlockHelper.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the tour partners' apps: the install link of the second partner's app and the screen
 * of one GetYourGuide tour.
 */
public class ToursHelper {

    private static final String GYG_PACKAGE = "com.getyourguide.android";
    private static final String VIATOR_PACKAGE = "com.viator.mobile.android";
    /**
     * %s receives the bare tour id.
     */
    private static final String DEEPLINK_TOUR = "gyg://tours/%s/";

    /** The store page of the partner's app, the campaign in its referrer. */
    public static Uri buildViatorAppInstallUrl(String campaign) {
        return new Uri.Builder().scheme("market").authority("details")
                .appendQueryParameter("id", VIATOR_PACKAGE)
                .appendQueryParameter("referrer", "utm_campaign=" + campaign).build();
    }

    /** True when ads are shown, the store is installed and the partner's app is not. */
    public static boolean shouldDisplayViatorAppAd(Context ctx) {
        // The store package test ensures the market: link from buildViatorAppInstallUrl has an app
        // to open it.
        return UnlockHelper.getInstance(ctx).isShowingAds() && DeviceHelper.isAppInstalled(ctx, "com.android.vending")
                && !DeviceHelper.isAppInstalled(ctx, VIATOR_PACKAGE);
    }

    /** The tour in the GetYourGuide app when installed, otherwise its web page in the app. */
    public static Intent getShowGygTourIntent(Context ctx, String tourId, String channel, String screen) {
        if (DeviceHelper.isAppInstalled(ctx, GYG_PACKAGE)) {
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(DEEPLINK_TOUR, tourId))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Unlike the deep link, which uses the bare id, the web fallback passes the id with a "t"
        // prefix to GYGHelper.getGygUrl.
        return FrameworkHelper.getGygWebIntent(ctx, screen, channel, Uri.parse(GYGHelper.getGygUrl("t" + tourId)));
    }
}
