// Stand-in for Google Play services' GcmTaskService (not served). A start with ACTION_TASK_READY
// (sent by the GcmNetworkManager stand-in) runs onRunTask on a worker thread. RESULT_RESCHEDULE
// schedules the task again 30 s later; other results end it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
	public static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
	static final String EXTRA_TAG = "tag";
	static final String EXTRA_EXTRAS = "extras";

	private static final long RESCHEDULE_DELAY_SEC = 30L;

	public abstract int onRunTask(TaskParams params);

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null || !ACTION_TASK_READY.equals(intent.getAction())) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String tag = intent.getStringExtra(EXTRA_TAG);
		final Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (onRunTask(new TaskParams(tag, extras)) == GcmNetworkManager.RESULT_RESCHEDULE) {
					// The rebuilt task always needs a network and always waits 30 s, where Play
					// services reruns the original task with backoff.
					GcmNetworkManager.getInstance(GcmTaskService.this).schedule(new OneoffTask.Builder()
							.setService(GcmTaskService.this.getClass())
							.setTag(tag)
							.setExecutionWindow(RESCHEDULE_DELAY_SEC, RESCHEDULE_DELAY_SEC)
							.setExtras(extras)
							.build());
				}
				stopSelf(startId);
			}
		}, "GcmTask[" + tag + "]").start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
