package com.talvato.android.quinoa.lib.visit;

public enum VisitLocationStatus {
	OK,
	BAD_AREA
}
