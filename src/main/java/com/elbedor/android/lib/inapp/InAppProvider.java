package com.elbedor.android.lib.inapp;

import android.app.Activity;

/**
 * Provider being called whenever in-app purchases take place
 * 
 *
 */
public interface InAppProvider {
	
	public void triggerPurchase(Activity activity);
	public void setupBilling(Activity activity, boolean restoreTransactions);
	public boolean isBillingReady();
	
	/**
	 * Returns a string resource id for the button label, not the label text.
	 */
	public int getOpenButtonLabel();
}
