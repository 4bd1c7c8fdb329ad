/*
 * Decides whether a location is acceptable under a region restriction. The restriction comes from
 * an explicit flag or from the config, and the location is checked against RegionChecker's box.
 */
package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.region.RegionChecker;

public class BadAreaLocationValidator {
	private final QuinoaContext quinoaContext;
	private final VisitUtils visitUtils;
	private final RegionChecker regionChecker;

	public BadAreaLocationValidator(QuinoaContext quinoaContext, VisitUtils visitUtils, RegionChecker regionChecker) {
		this.quinoaContext = quinoaContext;
		this.visitUtils = visitUtils;
		this.regionChecker = regionChecker;
	}

	/**
	 * BAD_AREA for a location outside North America while visits are restricted to it. A null
	 * restriction takes the config's.
	 */
	public VisitLocationStatus validate(Location location, Boolean regionRestricted) {
		// A non-null argument overrides the config even when it is false, so passing FALSE accepts
		// any location.
		boolean restricted = regionRestricted != null ? regionRestricted : visitUtils.isRegionRestricted(quinoaContext);
		// Example: latitude 48.8 and longitude 2.3 lie outside the box, so that location is
		// BAD_AREA only when restricted.
		return restricted && !regionChecker.isInNorthAmerica(location.getLatitude(), location.getLongitude())
				? VisitLocationStatus.BAD_AREA : VisitLocationStatus.OK;
	}
}
