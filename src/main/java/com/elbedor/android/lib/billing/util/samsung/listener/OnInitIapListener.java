/*
 * Callback with a single no-argument method for successful initialisation.
 */
package com.elbedor.android.lib.billing.util.samsung.listener;

public interface OnInitIapListener {

    public void onSucceedInitIap();
}
