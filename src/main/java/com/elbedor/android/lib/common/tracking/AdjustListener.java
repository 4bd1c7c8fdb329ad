/*
 * Responds to Adjust attribution changes. When the attribution has a creative, that value is saved
 * in preferences as the campaign redeem code, and a local "campaign_redeem_code_received"
 * broadcast tells receivers in the app to pick it up.
 */
package com.elbedor.android.lib.common.tracking;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.LocalBroadcastManager;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;

public class AdjustListener implements OnAttributionChangedListener {


    private final PreferenceHelper preferenceHelper;
    private final LocalBroadcastManager localBroadcastManager;

    public AdjustListener(Context context) {
        preferenceHelper = PreferenceHelper.getInstance(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }


    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Logger.v("AdjustListener.onAttributionChanged("+attribution+")");
        // An attribution without a creative is only logged, and any stored code is left as it is.
        if (attribution != null && attribution.creative != null) {
            Logger.d("AdjustListener.onFinishedTracking", "Trying to redeem Adjust Creative '" + attribution.creative + "'");
            // The code is stored before the broadcast, so receivers can read the new value from
            // preferences when the intent arrives.
            preferenceHelper.setCampaignRedeemCode(attribution.creative);
            localBroadcastManager.sendBroadcast(new Intent("campaign_redeem_code_received"));
        }
    }
}
