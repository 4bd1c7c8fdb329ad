/*
 * Shows a web page in a fragment, below a card advertising an app install that the user can
 * dismiss. onCreateView inflates the layout, fills in the card's texts and click handlers, and
 * sets up the WebView with JavaScript and a client that hides the loading spinner. onResume then
 * decides whether the card is visible and loads the host activity's URI. Both the ad campaign and
 * the page URI come from the host when it is a GygWebActivity. onResume uses the cvAppAd and
 * webView fields, so onCreateView must have assigned them first.
 */
package com.elbedor.android.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.common.helpers.ToursHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.ui.activities.GygWebActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.ElbedorFragment;

public class GygWebFragment extends ElbedorFragment {

    /**
     * Assigned in onCreateView and shown or hidden on every onResume and by the close button.
     */
    private CardView cvAppAd;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_gyg_web, container, false);

        cvAppAd = (CardView) rootView.findViewById(R.id.cv_app_ad);
        cvAppAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Used when the host is not a GygWebActivity, so the install link always
                    // carries a campaign value.
                    String campaign = "default";
                    if (activity instanceof GygWebActivity) {
                        campaign = ((GygWebActivity)activity).getAppAdCampaign();
                    }
                    // The install link is opened through a plain ACTION_VIEW intent, so whichever
                    // app handles the URI receives it.
                    Uri installUri = ToursHelper.buildViatorAppInstallUrl(campaign);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(installUri);
                    activity.startActivity(intent);
                    TrackingManager.getInstance().tagEvent("GYG_app_ad_clicked", "screen", "GYG_booking_browser_from_top_places");
                }
            }
        });
        ImageView ivAppAdAppIcon = (ImageView) rootView.findViewById(R.id.iv_app_ad_app_icon);
        ivAppAdAppIcon.setImageResource(R.drawable.ic_viator_install_logo);
        TextView tvAppAdTextLine1 = (TextView) rootView.findViewById(R.id.tv_app_ad_text_line1);
        tvAppAdTextLine1.setText(R.string.viator_app_ad_webview_line1);
        TextView tvAppAdTextLine2 = (TextView) rootView.findViewById(R.id.tv_app_ad_text_line2);
        tvAppAdTextLine2.setText(R.string.viator_app_ad_webview_line2);
        TextView tvAppAdTextOpenInStore = (TextView) rootView.findViewById(R.id.tv_app_ad_text_open_in_store);
        // Putting the literal first means a null review store falls through to the else branch
        // instead of throwing.
        if ("samsung".equals(ElbedorBuildConfig.getReviewStore())) {
            tvAppAdTextOpenInStore.setText(R.string.view_in_store_samsung);
        } else {
            tvAppAdTextOpenInStore.setText(R.string.view_in_store_play);
        }
        rootView.findViewById(R.id.btn_app_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This hides the card only until the next onResume, which checks
                // shouldDisplayViatorAppAd again and may show it once more.
                cvAppAd.setVisibility(View.GONE);
                TrackingManager.getInstance().tagEvent("GYG_app_ad_disabled", "screen", "GYG_booking_browser_from_top_places");
            }
        });

        // The spinner is visible from creation and stays visible until the WebView reports a
        // finished page.
        final View pbLoading = rootView.findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);
        webView = (WebView)rootView.findViewById(R.id.gyg_web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for each finished navigation, but nothing shows the spinner again, so
                // it covers only the first load.
                pbLoading.setVisibility(View.GONE);
            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            // This runs on every resume, so the "shown" event is tagged each time the screen
            // returns with the card visible.
            if (ToursHelper.shouldDisplayViatorAppAd(activity)) {
                cvAppAd.setVisibility(View.VISIBLE);
                TrackingManager.getInstance().tagEvent("GYG_app_ad_shown", "screen", "GYG_booking_browser_from_top_places");
            } else {
                cvAppAd.setVisibility(View.GONE);
            }
            // The URL is loaded on the first resume of this view only, so returning to the screen
            // keeps the page the user navigated to. A host with a null URI loads nothing.
            if (activity instanceof GygWebActivity) {
                Uri uri = ((GygWebActivity) activity).getUri();
                if (uri != null && webView.getUrl() == null) {
                    webView.loadUrl(uri.toString());
                }
            }

        }

    }
}
