/*
 * Pulls campaign values from an install or link broadcast, forwards the broadcast to tracking
 * receivers, then acts on a deep link. Values are looked up in a fixed order: intent extras, then
 * the data URI's query, then the raw referrer, then the URL-decoded referrer. Each source only
 * fills values that are still null. The unchanged intent then goes to the Adjust receiver when a
 * reftag was found, and always to the Google Analytics receiver. Finally, a non-null utm_content
 * is decoded into a view intent for this app that is either started now or saved in preferences
 * for later.
 */
package com.elbedor.android.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Keeps no fields: each broadcast builds fresh receiver instances, so nothing carries over between
 * calls.
 */
public class ElbedorCampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v("ElbedorCampaignTrackingReceiver.onReceive", "intent=" + intent);

        // A null intent makes the whole method a no-op, so nothing is logged, forwarded or stored.
        if (intent != null) {
            String utm_source = intent.getStringExtra("utm_source");
            String utm_medium = intent.getStringExtra("utm_medium");
            String utm_term = intent.getStringExtra("utm_term");
            String utm_content = intent.getStringExtra("utm_content");
            String utm_campaign = intent.getStringExtra("utm_campaign");
            String adjust_reftag = intent.getStringExtra("adjust_reftag");
            String referrer = intent.getStringExtra("referrer");

            // Extras take priority over the data URI, because each query lookup below runs only
            // while the matching extra is still null.
            Uri intentUri = intent.getData();

            if (intentUri != null) {
                if (utm_source == null) {
                    utm_source = intentUri.getQueryParameter("utm_source");
                }

                if (utm_medium == null) {
                    utm_medium = intentUri.getQueryParameter("utm_medium");
                }

                if (utm_term == null) {
                    utm_term = intentUri.getQueryParameter("utm_term");
                }

                if (utm_content == null) {
                    utm_content = intentUri.getQueryParameter("utm_content");
                }

                if (utm_campaign == null) {
                    utm_campaign = intentUri.getQueryParameter("utm_campaign");
                }

                if (adjust_reftag == null) {
                    adjust_reftag = intentUri.getQueryParameter("adjust_reftag");
                }

                if (referrer == null) {
                    referrer = intentUri.getQueryParameter("referrer");
                }
            }

            // The referrer is a bare query string, and the added '?' lets Uri parse it:
            // "utm_source=a&utm_term=b" becomes "?utm_source=a&utm_term=b", giving utm_source "a"
            // and utm_term "b".
            if (referrer != null) {
                Uri referrerUri = Uri.parse("?" + referrer);

                if (utm_source == null) {
                    utm_source = referrerUri.getQueryParameter("utm_source");
                }

                if (utm_medium == null) {
                    utm_medium = referrerUri.getQueryParameter("utm_medium");
                }

                if (utm_term == null) {
                    utm_term = referrerUri.getQueryParameter("utm_term");
                }

                if (utm_content == null) {
                    utm_content = referrerUri.getQueryParameter("utm_content");
                }

                if (utm_campaign == null) {
                    utm_campaign = referrerUri.getQueryParameter("utm_campaign");
                }

                if (adjust_reftag == null) {
                    adjust_reftag = referrerUri.getQueryParameter("adjust_reftag");
                }

                // This second pass covers an encoded referrer such as "utm_source%3Da", whose raw
                // parse finds no keys; decoded, it yields utm_source "a". Values from the raw pass
                // are never overwritten.
                try {
                    Uri decodedReferrerUri = Uri.parse("?" + URLDecoder.decode(referrer, "UTF-8"));

                    if (utm_source == null) {
                        utm_source = decodedReferrerUri.getQueryParameter("utm_source");
                    }

                    if (utm_medium == null) {
                        utm_medium = decodedReferrerUri.getQueryParameter("utm_medium");
                    }

                    if (utm_term == null) {
                        utm_term = decodedReferrerUri.getQueryParameter("utm_term");
                    }

                    if (utm_content == null) {
                        utm_content = decodedReferrerUri.getQueryParameter("utm_content");
                    }

                    if (utm_campaign == null) {
                        utm_campaign = decodedReferrerUri.getQueryParameter("utm_campaign");
                    }

                    if (adjust_reftag == null) {
                        adjust_reftag = decodedReferrerUri.getQueryParameter("adjust_reftag");
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A decoding failure only drops this last pass; values found earlier and the
                    // forwarding below are unaffected.
                    Logger.e("ElbedorCampaignTrackingReceiver.onReceive", "Could not URLDecode referrer", e);
                }
            }

            Logger.i("ElbedorCampaignTrackingReceiver.onReceive", "Extracted parameters: utm_source='" + utm_source +
                    "', utm_medium='" + utm_medium +
                    "', utm_term='" + utm_term +
                    "', utm_content='" + utm_content +
                    "', utm_campaign='" + utm_campaign +
                    "', adjust_reftag='" + adjust_reftag + "'");


            // The original intent is forwarded, not the extracted values, so a reftag found only
            // in the referrer still reaches Adjust inside that intent.
            if (adjust_reftag != null) {
                Logger.d("ElbedorCampaignTrackingReceiver.onReceive", "Forwarding to Adjust");
                AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
                adjustReferrerReceiver.onReceive(context, intent);
            }

            // Google Analytics receives every non-null broadcast, even when no parameter was
            // found.
            Logger.d("ElbedorCampaignTrackingReceiver.onReceive", "Forwarding to Google Analytics");
            CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
            campaignTrackingReceiver.onReceive(context, intent);

            if (utm_content != null) {
                // If the app has already been used, open the deep link right away.
                // Otherwise store it so it can be opened later.

                try {
                    // utm_content is read as a URL-encoded URI; malformed percent sequences throw
                    // IllegalArgumentException, which the catch below logs before skipping the
                    // deep link.
                    Uri deepLinkUri = Uri.parse(URLDecoder.decode(utm_content, "UTF-8"));
                    Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, deepLinkUri);

                    // ensure that only our package can intercept this
                    deepLinkIntent.setPackage(ElbedorBuildConfig.getApplicationId());
                    // NEW_TASK is required because startActivity is called on a receiver Context,
                    // not an Activity.
                    deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PackageManager packageManager = context.getPackageManager();
                    // Only activities matching with the default category count; if none resolve,
                    // the link is neither started nor saved.
                    List activities = packageManager.queryIntentActivities(deepLinkIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (activities.size() > 0) {
                        // When the count is zero, only the decoded Uri is stored; the package and
                        // flags set on deepLinkIntent are not kept with it.
                        if (CityMaps2GoApplication.get().getAppUsageActivityCount() > 0) {
                            context.startActivity(deepLinkIntent);
                        } else {
                            PreferenceHelper.getInstance(context).setDeferredDeepLinkUri(deepLinkUri);
                        }
                    }

                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    Logger.e("ElbedorCampaignTrackingReceiver.onReceive", "Could not URLDecode utm_content", e);
                }
            }
        }
    }
}
