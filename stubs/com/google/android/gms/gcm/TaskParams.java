// Stand-in for Google Play services' GCM TaskParams (not served): the tag and extras handed to
// GcmTaskService.onRunTask.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {
	private final String tag;
	private final Bundle extras;

	public TaskParams(String tag, Bundle extras) {
		this.tag = tag;
		this.extras = extras != null ? extras : new Bundle();
	}

	public String getTag() {
		return tag;
	}

	public Bundle getExtras() {
		return extras;
	}
}
