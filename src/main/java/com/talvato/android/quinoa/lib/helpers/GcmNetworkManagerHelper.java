/*
 * Builds one-off GcmNetworkManager tasks. The service, tag and execution window go into
 * OneoffTask.Builder, and the window is in seconds from scheduling.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

public final class GcmNetworkManagerHelper {

	private GcmNetworkManagerHelper() {
	}

	/**
	 * An upload task: run within a minute, once a network is connected.
	 */
	public static OneoffTask buildOneoffTask(Class<? extends GcmTaskService> service, String tag, Bundle extras) {
		return new OneoffTask.Builder()
				.setService(service)
				.setTag(tag)
				.setExecutionWindow(0L, 60L)
				.setExtras(extras)
				.setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
				.build();
	}

	/**
	 * Unlike the first variant, this one takes no extras. The caller chooses the window and
	 * whether a connected network is needed; false gives NETWORK_STATE_ANY.
	 */
	public static OneoffTask buildOneoffTask(Class<? extends GcmTaskService> service, String tag,
											 long windowStartSec, long windowEndSec, boolean requiresNetwork) {
		return new OneoffTask.Builder()
				.setService(service)
				.setTag(tag)
				.setExecutionWindow(windowStartSec, windowEndSec)
				.setRequiredNetwork(requiresNetwork ? Task.NETWORK_STATE_CONNECTED : Task.NETWORK_STATE_ANY)
				.build();
	}
}
