/*
 * Names the two test features, survey and data collection. It carries no data.
 */
package com.talvato.android.quinoa.lib.testing;

public enum TestingFeatureType {
	SURVEY,
	DATA_COLLECTION
}
