// Stand-in for Localytics' PushReceiver: Localytics push registration is not rebuilt; it keeps each
// broadcast it is given.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PushReceiver extends BroadcastReceiver {

    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
