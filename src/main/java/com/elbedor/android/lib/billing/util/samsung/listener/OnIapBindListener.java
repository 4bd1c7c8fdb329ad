/*
 * Callback told when binding finishes, with an integer result code.
 */
package com.elbedor.android.lib.billing.util.samsung.listener;

public interface OnIapBindListener {

    public void onBindIapFinished(int result);
}
