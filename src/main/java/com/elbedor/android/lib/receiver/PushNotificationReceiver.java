/*
 * Forwards every broadcast it receives, unchanged, to a newly created Localytics PushReceiver,
 * which does all of the handling.
 */
package com.elbedor.android.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.localytics.android.PushReceiver;

public class PushNotificationReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    
        final PushReceiver pushReceiver = new PushReceiver();
        pushReceiver.onReceive(context, intent);
    }
}
