// Stand-in for Google Play services' GCM TaskParams (not served): the extras handed to
// GcmTaskService.onRunTask (the tag is taken as the real one takes it; nothing reads it).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {
	private final Bundle extras;

	public TaskParams(String tag, Bundle extras) {
		this.extras = extras != null ? extras : new Bundle();
	}

	public Bundle getExtras() {
		return extras;
	}
}
