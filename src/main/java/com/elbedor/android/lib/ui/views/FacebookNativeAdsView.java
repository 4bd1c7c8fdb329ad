/*
 * A placeholder FrameLayout whose constructor ignores the user type and ad index; addNativeAd does
 * nothing and removeNativeAd clears any child views.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad row of the Discover list. No ads SDK is built in, so it stays an empty view.
 */
public class FacebookNativeAdsView extends FrameLayout {

    public FacebookNativeAdsView(Context ctx, String userType, int adIndex) {
        super(ctx);
    }

    public void addNativeAd() {
    }

    public void removeNativeAd() {
        removeAllViews();
    }
}
