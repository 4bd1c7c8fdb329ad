// Stand-in for Google Play services' GCM network manager Task (not served): the service, tag,
// extras, execution window and network need of one scheduled task.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
	public static final int NETWORK_STATE_CONNECTED = 0;
	public static final int NETWORK_STATE_ANY = 2;

	private final String serviceName;
	private final String tag;
	private final Bundle extras;
	private final long windowStartSec;
	private final int requiredNetwork;

	Task(String serviceName, String tag, Bundle extras, long windowStartSec, int requiredNetwork) {
		this.serviceName = serviceName;
		this.tag = tag;
		this.extras = extras;
		this.windowStartSec = windowStartSec;
		this.requiredNetwork = requiredNetwork;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getTag() {
		return tag;
	}

	public Bundle getExtras() {
		return extras;
	}

	long getWindowStart() {
		return windowStartSec;
	}

	int getRequiredNetwork() {
		return requiredNetwork;
	}
}
