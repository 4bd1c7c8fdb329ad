package com.elbedor.android.lib.ui.activities.supertypes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.common.iap.ElbedorIAPHandler;
import com.elbedor.android.lib.common.iap.ElbedorProduct;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;
import com.elbedor.android.lib.ui.activities.IAPActivity;

public class InAppPurchaseActivity extends ElbedorActivity {

	/**
	 * Shows an upsell dialog, or opens the target at once when dialogCTAs is false. Does nothing
	 * when no button text or action was chosen.
	 */
	public void upsellLiteToProOrGuidesToLite(final CharSequence dialogMessage, final String trigger, boolean dialogCTAs) {
		final PackageManager packageManager = getPackageManager();
		// The value -1 means there is no store button. It stays -1 for unknown stores, and the
		// method then does nothing.
		int openMarketText = -1;
		int dialogTitle = R.string.buy_plus_title;
		Runnable openMarketRunnable = null;

		String iapBackend = ElbedorBuildConfig.getIapStore();
		final ElbedorIAPHandler handler = ElbedorIAPHandler.getInstance();
		// In-app purchase is used only when both a store backend and a handler exist; otherwise
		// the external store page is opened.
		if (iapBackend != null && handler != null) {

			// in app purchase
			final ElbedorProduct product;
			switch (iapBackend) {
				case "play":
					openMarketText = R.string.buy_open_play_store;
					product = ElbedorProduct.PRO;
					break;
				case "samsung":
					openMarketText = R.string.buy_open_samsungstore;
					product = ElbedorProduct.PRO;
					break;
				case "amazon":
					openMarketText = R.string.buy_open_market_amazon;
					// For this store a null product is passed to IAPActivity.
					product = null;
					break;
				default:
					product = null;
					break;
			}

			// product is final, so every branch of the switch above must assign it.
			openMarketRunnable = new Runnable() {
				@Override
				public void run() {
					startActivity(IAPActivity.getIntentForProduct(InAppPurchaseActivity.this, product, trigger, null));
				}
			};
		} else {
			// external lite to pro or guides to lite (open store)
			final String reviewStore = ElbedorBuildConfig.getReviewStore();
			final String proUpsellApplicationId = ElbedorBuildConfig.getProUpsellApplicationId();

			if (reviewStore != null && proUpsellApplicationId != null) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				if (ElbedorBuildConfig.isGuideApp()) {
					// Guide app > store page via tracking link
					String adGroup = ElbedorBuildConfig.getApplicationId();
					// Strip "com.elbedor.android." so we get adGroup=paris, adGroup=new-york etc.
					final String stripPrefix = "com.elbedor.android.";
					if (adGroup.startsWith(stripPrefix)) {
						adGroup = adGroup.substring(stripPrefix.length());
					}

					dialogTitle = R.string.guide_app_upsell_title;
					openMarketText = R.string.guide_app_upsell_cta;
					switch (reviewStore) {
						case "play":
							intent.setData(Uri.parse("https://app.adjust.io/7dfl1p?adgroup=" + adGroup));
							break;
						case "samsung":
							intent.setData(Uri.parse("https://app.adjust.io/9jdr34?adgroup=" + adGroup + "&redirect=http%3A%2F%2Fwww.samsungapps.com%2Fappquery%2FappDetail.as%3FappId%3Dcom.elbedor.android.citymaps2go"));
							break;
					}
				} else {
					// Lite app > store page of the upsell app
					switch (reviewStore) {
						case "play":
							openMarketText = R.string.buy_open_play_store;
							intent.setData(Uri.parse("market://details?id=" + proUpsellApplicationId));
							// Falls back to the web page when no installed app handles the store
							// scheme. The stores below follow the same pattern.
							if (packageManager.queryIntentActivities(intent, 0).size() == 0) {
								intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + proUpsellApplicationId));
							}
							break;
						case "samsung":
							openMarketText = R.string.buy_open_samsungstore;
							intent.setData(Uri.parse("samsungapps://ProductDetail/" + proUpsellApplicationId));
							if (packageManager.queryIntentActivities(intent, 0).size() == 0) {
								intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + proUpsellApplicationId));
							}
							break;
						case "amazon":
							openMarketText = R.string.buy_open_market_amazon;
							intent.setData(Uri.parse("amzn://android?p=" + proUpsellApplicationId));
							if (packageManager.queryIntentActivities(intent, 0).size() == 0) {
								intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + proUpsellApplicationId));
							}
							break;
					}
				}

				openMarketRunnable = new Runnable() {
					@Override
					public void run() {
						// Checked again at click time because the handling app may be gone by
						// then. Logging here avoids an ActivityNotFoundException.
						if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
							startActivity(intent);
						} else {
							Logger.e("No app could handle the View intent for " + intent.getDataString());
						}
					}
				};
			}
		}

		if (openMarketText != -1 && openMarketRunnable != null) {

			if (dialogCTAs) {
				// This copy is needed because openMarketRunnable is reassigned, so the anonymous
				// listener cannot capture it directly.
				final Runnable finalOpenMarketRunnable = openMarketRunnable;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder
						.setMessage(dialogMessage)
						.setTitle(dialogTitle)
						.setCancelable(true)
						.setPositiveButton(openMarketText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int idx) {
								finalOpenMarketRunnable.run();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only this button is tracked. Dismissing with the back key
								// cancels the dialog without this event.
								GoogleAnalyticsTracking.event("button", "clicked", "Buy.Cancel", 0L);
								dialog.cancel();
							}
						})
				;

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				openMarketRunnable.run();
			}
		}
	}
}
