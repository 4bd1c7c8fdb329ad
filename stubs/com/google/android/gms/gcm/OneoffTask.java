// Stand-in for Google Play services' GCM OneoffTask (not served): a task run once inside its
// execution window.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

	private OneoffTask(Builder builder) {
		super(builder.serviceName, builder.tag, builder.extras, builder.windowStartSec, builder.requiredNetwork);
	}

	public static class Builder {
		private String serviceName;
		private String tag;
		private Bundle extras = new Bundle();
		private long windowStartSec;
		private int requiredNetwork = NETWORK_STATE_CONNECTED;

		public Builder setService(Class<? extends GcmTaskService> service) {
			serviceName = service.getName();
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/** The stand-in runs the task at the window's start. */
		public Builder setExecutionWindow(long windowStartSec, long windowEndSec) {
			this.windowStartSec = windowStartSec;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras != null ? extras : new Bundle();
			return this;
		}

		public Builder setRequiredNetwork(int requiredNetwork) {
			this.requiredNetwork = requiredNetwork;
			return this;
		}

		public OneoffTask build() {
			// No checks here, while Play services' builder rejects a task without a service, a tag
			// or an execution window.
			return new OneoffTask(this);
		}
	}
}
