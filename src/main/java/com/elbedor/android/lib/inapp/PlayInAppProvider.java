/*
 * Connects the app's purchase flow to Google Play in-app billing through BillingService.
 * setupBilling must run first: it creates the Handler, the purchase observer and the billing
 * service, registers the observer with ResponseHandler, checks billing support and can restore
 * transactions. isBillingReady reports whether that setup has happened. triggerPurchase then asks
 * the service to buy the "plus" product and restore transactions. The observer's
 * onPurchaseStateChange switches on the plus package in MapProvider when that product reaches
 * PURCHASED.
 */
package com.elbedor.android.lib.inapp;

import android.app.Activity;
import android.os.Handler;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.billing.BillingService;
import com.elbedor.android.lib.billing.Consts;
import com.elbedor.android.lib.billing.PurchaseObserver;
import com.elbedor.android.lib.billing.ResponseHandler;
import com.elbedor.android.lib.maps.MapProvider;

/**
 * This in-App Provider is used to deal with Google Play In App billing
 * 
 *
 */
public class PlayInAppProvider implements InAppProvider {
	
	/**
	 * Sent as the product id with every purchase request and compared with itemId in the observer;
	 * it is not final, so reassigning it changes both sides.
	 */
	public static String CONF_PLAYSTORE_PRODUCTID_PLUS = "plus";
	
	/**
	 * Null until setupBilling has run; isBillingReady uses it as the setup flag.
	 */
	private Handler mHandler; 															// handler if in app billing
	private BillingService mBillingService;												// billing service if in app billing
	private ElbedorPurchase mPurchaseObserver;											// handler for in app billing purchase observer
	
	public void triggerPurchase(Activity activity) {
		Logger.d("MapDetailsFragment.onBuyClick");
		
		// Null when setupBilling has not run yet; then only an error is logged and no purchase is
		// requested.
		BillingService playBillingService = getBillingService();
		if (playBillingService == null) Logger.e("MapDetailsFragment.triggerPurchase", "billing service was null!");
		else { 
			playBillingService.requestPurchase(CONF_PLAYSTORE_PRODUCTID_PLUS, null);
			// The restore request follows the purchase request on every call.
			playBillingService.restoreTransactions();
		}
	}
	
	/**
	 * Synchronized, so two concurrent calls cannot both see isBillingReady() as false and each
	 * create a service and observer.
	 */
	public synchronized void setupBilling(Activity activity, boolean doRestore) {
		Logger.d("PlayInappProvider.setupBilling");
		if (isBillingReady()) Logger.d("PlayInappProvider.setupBilling", "already set up");
		else {
		
			// A no-argument Handler binds to the calling thread's Looper, so this must be called
			// on a thread that has one, such as the activity's main thread.
			mHandler = new Handler();	
			mPurchaseObserver = new ElbedorPurchase(mHandler, activity);
					
			mBillingService = new BillingService();
			mBillingService.setContext(activity);
			
			// Registration happens before the support check and the optional restore request are
			// sent.
			ResponseHandler.register(mPurchaseObserver);
			
			if(!mBillingService.checkBillingSupported())
			Logger.e("PlayInAppProvider: Billing is not supported?!");
			else Logger.d("PlayInAppProvider: Billing is supported :-)");
			
			if (doRestore) mBillingService.restoreTransactions();
		}
	}
	
	private class ElbedorPurchase extends PurchaseObserver {

		public ElbedorPurchase(Handler handler, Activity activity) {
			super(activity, handler);
			
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Logger.v("PlayInAppProvider: onBillingSupported:" + supported);
			
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Logger.v("PlayInAppProvider: onPurchaseStateChange - itemId:" + itemId + ",state:" + purchaseState.toString());
			
			// Only the PURCHASED state for exactly the plus item enables the package; other states
			// and other items are only logged, and nothing here turns it off.
			if ( purchaseState == Consts.PurchaseState.PURCHASED && CONF_PLAYSTORE_PRODUCTID_PLUS.equals(itemId)) {
				MapProvider.getInstance().setPlusPackage(true);
			}
			
			Logger.i("purchaseStateChanged", purchaseState.name());
			
		}

		@Override
		public void onRequestPurchaseResponse(
				BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Logger.d("PlayInAppProvider.onRequestPurchaseResponse - request:" + request.toString() + ",response:" + responseCode.toString());
			
			Logger.i("purchaseResponse", responseCode.name());
			
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			Logger.d("PlayInAppProvider: onRestoreTransactionsResponse");
			
		}
	};
	
	public BillingService getBillingService() {return mBillingService; } 
	
	/**
	 * True once setupBilling has run, even when checkBillingSupported returned false, so it does
	 * not mean billing is supported.
	 */
	public boolean isBillingReady() {
		 return mHandler != null ;
	}

	public int getOpenButtonLabel() {
		return R.string.open_store;
	}
}
