package com.elbedor.android.lib.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.hub.ElbedorHub;

/**
 * Runs a hub or event sync that an alarm fired at its delayed time.
 */
public class DelayedSyncService extends Service {

    private static final String ACTION_HUB_SYNC = "hub_sync";
    private static final String ACTION_EVENT_SYNC = "event_sync";
    private static final String EXTRA_CALLER = "caller";
    private static final String EXTRA_UPLOAD_ONLY = "upload_only";
    private static final String EXTRA_PROFILE_ONLY = "profile_only";

    public static PendingIntent getHubSyncIntent(Context context, String caller, boolean uploadOnly, boolean profileOnly) {
        return getPendingIntent(context, new Intent(context, DelayedSyncService.class).setAction(ACTION_HUB_SYNC)
                .putExtra(EXTRA_CALLER, caller).putExtra(EXTRA_UPLOAD_ONLY, uploadOnly).putExtra(EXTRA_PROFILE_ONLY, profileOnly));
    }

    public static PendingIntent getEventSyncIntent(Context context, String caller) {
        return getPendingIntent(context, new Intent(context, DelayedSyncService.class).setAction(ACTION_EVENT_SYNC)
                .putExtra(EXTRA_CALLER, caller));
    }

    private static PendingIntent getPendingIntent(Context context, Intent intent) {
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.v("DelayedSyncService.onStartCommand", "action=" + action);
        if (ACTION_HUB_SYNC.equals(action)) {
            ElbedorHub.getInstance(this).requestSync(intent.getStringExtra(EXTRA_CALLER),
                    intent.getBooleanExtra(EXTRA_UPLOAD_ONLY, false), intent.getBooleanExtra(EXTRA_PROFILE_ONLY, false));
        } else if (ACTION_EVENT_SYNC.equals(action)) {
            ElbedorHub.getInstance(this).requestEventSync(intent.getStringExtra(EXTRA_CALLER));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
