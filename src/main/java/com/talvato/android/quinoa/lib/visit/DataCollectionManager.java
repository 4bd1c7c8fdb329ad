/*
 * Runs its checks in a fixed order, and the first one that applies decides the result. A visit at
 * a personalized place therefore reports that reason even if sampling would also have skipped it.
 * Only the last step uses the random source, which is injected, so a seeded Random gives
 * repeatable results.
 */
package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigType;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;

import java.util.Random;

/**
 * Decides per visit and data type whether to collect. Check visits always collect; otherwise no
 * collection at the user's personalized places, none for departures when the config's VISIT
 * "collectOnDeparture" is 0, and only the config's sampling percentage of the rest (default 100).
 */
public class DataCollectionManager {
	private final PersonalizedPlacesManager personalizedPlacesManager;
	private final LocationForPersonalizedPlaceChecker locationChecker;
	private final ConfigLoader configLoader;
	private final Random random;

	public DataCollectionManager(PersonalizedPlacesManager personalizedPlacesManager,
								 LocationForPersonalizedPlaceChecker locationChecker, ConfigLoader configLoader, Random random) {
		this.personalizedPlacesManager = personalizedPlacesManager;
		this.locationChecker = locationChecker;
		this.configLoader = configLoader;
		this.random = random;
	}

	public DataCollectionStatus shouldCollectData(Visit visit, DataCollectionConfigType type) {
		if (visit.getVisitType() == VisitType.FAKE) {
			return DataCollectionStatus.COLLECT;
		}
		// Visits at 0, 0 carry no location, so the place check is skipped for them. The places are
		// parsed again on each call.
		if (visit.hasLocationData() && locationChecker.isAtPersonalizedPlace(visit.getLatitude(), visit.getLongitude(),
				personalizedPlacesManager.getPersonalizedPlaces())) {
			return DataCollectionStatus.SKIP_PERSONALIZED_PLACE;
		}
		// Only sensor data is held back on departure. Other data types still go on to sampling.
		if (type == DataCollectionConfigType.VISIT_SENSOR_DATA && visit.getVisitType() == VisitType.DEPARTURE
				&& configLoader.getGeneralConfigValue(GeneralConfigType.VISIT, "collectOnDeparture", 1) == 0) {
			return DataCollectionStatus.SKIP_ON_DEPARTURE;
		}
		// nextInt(100) yields 0 to 99. A percentage of 30 collects for draws 0 to 29, a percentage
		// of 0 never collects, and 100 or more always collects.
		if (random.nextInt(100) >= configLoader.getGeneralConfigValue(GeneralConfigType.VISIT, type.getSamplingTag(), 100)) {
			return DataCollectionStatus.SKIP_SAMPLING;
		}
		return DataCollectionStatus.COLLECT;
	}
}
