/*
 * Callback that receives an error object together with a list of item entries.
 */
package com.elbedor.android.lib.billing.util.samsung.listener;

import com.elbedor.android.lib.billing.util.samsung.vo.ErrorVo;
import com.elbedor.android.lib.billing.util.samsung.vo.ItemVo;

import java.util.ArrayList;

public interface OnGetItemListener {

    public void onGetItem(ErrorVo erroVo, ArrayList<ItemVo> lstItem);

}
