package com.talvato.android.quinoa.lib.visit;

/**
 * ARRIVAL visits have no departure; DEPARTURE and FAKE (data collection check) visits have one.
 */
public enum VisitType {
	ARRIVAL,
	DEPARTURE,
	FAKE
}
