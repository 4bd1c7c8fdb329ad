/*
 * Each broadcast first initialises Sense360Internal with the receiving context, then hands
 * non-null intents to the subclass's receive. A null intent only logs a warning, and any exception
 * from init or receive is traced instead of leaving onReceive.
 */
package com.talvato.android.quinoa.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

/**
 * Base broadcast receiver class that provides common functionality for all Quinoa broadcast receivers
 */
public abstract class BaseReceiver extends BroadcastReceiver {
	/**
	 * Named by the string passed to the constructor, so log lines show which receiver wrote them.
	 */
	protected final Tracer tracer;

	public BaseReceiver(String clazz) {
		tracer = new Tracer(clazz);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			initSense360(context);

			if (intent != null) {
				receive(context, intent);
			} else {
				tracer.traceWarning("Intent is null. Skipping execution...");
			}
		} catch (Exception ex) {
			tracer.traceError(ex);
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	void initSense360(Context context) {
		Sense360Internal.init(context);
	}

	public abstract void receive(Context context, @NonNull Intent intent);
}
