/*
 * The outcome of DataCollectionManager.shouldCollectData. Each value carries a readable reason
 * string.
 */
package com.talvato.android.quinoa.lib.visit;

public enum DataCollectionStatus {
	COLLECT("Collect"),
	SKIP_ON_DEPARTURE("Departure data collection is off"),
	SKIP_PERSONALIZED_PLACE("Visit at a personalized place"),
	SKIP_SAMPLING("Visit not sampled");

	private final String description;

	DataCollectionStatus(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
