// Stand-in for Google Cloud Messaging's GcmReceiver: hands a received push broadcast on to the app's
// service that takes the GCM receive action (its GcmListenerService).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            // Starts the service without the wake lock GCM's receiver holds.
            context.startService(new Intent(intent.getAction()).setPackage(context.getPackageName()).putExtras(intent));
        }
    }
}
