// Stand-in for Google Play services' GcmNetworkManager (not served). A scheduled task waits on a
// main-looper Handler until its window starts, then its service is started with
// GcmTaskService.ACTION_TASK_READY. A task with the tag of a pending one replaces it. A task that
// needs a network waits 30 s more while none is connected. Pending tasks live in memory only.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_RESCHEDULE = 1;
	public static final int RESULT_FAILURE = 2;

	private static final long NETWORK_WAIT_MILLIS = 30000L;
	private static GcmNetworkManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Runnable> pending = new HashMap<>();

	private GcmNetworkManager(Context context) {
		this.context = context;
	}

	public static synchronized GcmNetworkManager getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			instance = new GcmNetworkManager(appContext);
		}
		return instance;
	}

	public synchronized void schedule(final Task task) {
		// Always fires at the window start, while Play services may run the task at any time
		// inside its window.
		post(task, task.getWindowStart() * 1000L);
	}

	private synchronized void post(final Task task, long delayMillis) {
		Runnable previous = pending.remove(task.getTag());
		if (previous != null) {
			handler.removeCallbacks(previous);
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized (GcmNetworkManager.this) {
					pending.remove(task.getTag());
				}
				if (task.getRequiredNetwork() == Task.NETWORK_STATE_CONNECTED && !isConnected()) {
					post(task, NETWORK_WAIT_MILLIS);
					return;
				}
				Intent intent = new Intent(GcmTaskService.ACTION_TASK_READY)
						.setClassName(context, task.getServiceName())
						.putExtra(GcmTaskService.EXTRA_TAG, task.getTag())
						.putExtra(GcmTaskService.EXTRA_EXTRAS, task.getExtras());
				context.startService(intent);
			}
		};
		pending.put(task.getTag(), run);
		handler.postDelayed(run, delayMillis);
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
