// Stand-in for Google Analytics' CampaignTrackingReceiver: Analytics is not rebuilt; it keeps each
// install-referrer intent it is given.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only keeps the intent, where Google Analytics' receiver reports its campaign referrer.
        received.add(intent);
    }
}
