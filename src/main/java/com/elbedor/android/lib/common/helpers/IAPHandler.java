/*
 * Contract for an in-app purchase handler that init binds to an Activity and destroy releases; it
 * receives forwarded activity results and starts purchases by SKU.
 */
package com.elbedor.android.lib.common.helpers;

import android.app.Activity;
import android.content.Intent;

public interface IAPHandler {

    public void init(final Activity activity);

    public void destroy();

    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data);

    public Object getLock();

    public void purchase(final String sku, final Activity activity);

    public boolean inverntoryQueryFinished();

    void setCampaign(final String campaign);
    void setTrigger(final String trigger);

}
