/*
 * Callback that receives an error object and a purchase object for one payment.
 */
package com.elbedor.android.lib.billing.util.samsung.listener;

import com.elbedor.android.lib.billing.util.samsung.vo.ErrorVo;
import com.elbedor.android.lib.billing.util.samsung.vo.PurchaseVo;

public interface OnPaymentListener {

    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);

}
