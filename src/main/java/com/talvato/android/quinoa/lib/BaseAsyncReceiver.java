package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

/**
 * Base broadcast receiver class that provides common functionality for all Quinoa asynchronous broadcast receivers
 */
public abstract class BaseAsyncReceiver extends BaseReceiver {

	public BaseAsyncReceiver(String clazz) {
		super(clazz);
	}

	/**
	 * Below Honeycomb, where goAsync is unavailable, the intent is dropped and receiveAsync never
	 * runs.
	 */
	@Override
	public void receive(final Context context, @NonNull final Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// goAsync has to be called on the receiving thread, before receive returns.
			final PendingResult pendingResult = goAsync();
			Thread asyncThread = createWorkerThread(context, intent, pendingResult);
			asyncThread.start();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	Thread createWorkerThread(final Context context, final Intent intent, final PendingResult pendingResult) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				// Lock on the concrete receiver class so requests for the same receiver are handled one at a time
				// while still allowing other receivers to run
				try {
					synchronized (BaseAsyncReceiver.this.getClass()) {
						receiveAsync(context, intent);
					}
				} catch (Exception e) {
					tracer.traceError(e);
				} finally {
					// Always reached, even when receiveAsync throws, because goAsync keeps the
					// broadcast open until finish is called.
					pendingResult.finish();
				}
			}
		});
	}

	@WorkerThread
	public abstract void receiveAsync(Context context, @NonNull Intent intent);

}
