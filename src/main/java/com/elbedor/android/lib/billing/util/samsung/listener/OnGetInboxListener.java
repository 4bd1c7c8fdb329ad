/*
 * Callback that receives an error object together with a list of inbox entries in one call.
 */
package com.elbedor.android.lib.billing.util.samsung.listener;

import com.elbedor.android.lib.billing.util.samsung.vo.ErrorVo;
import com.elbedor.android.lib.billing.util.samsung.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {

    public void onGetItemInbox(ErrorVo erroVo, ArrayList<InboxVo> itemInboxList);

}
