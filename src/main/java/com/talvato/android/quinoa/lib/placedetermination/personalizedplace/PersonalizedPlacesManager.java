/*
 * Parses the setting with the shared Gson on every call and never returns null. A missing setting,
 * a JSON null or malformed JSON all give an empty array, so callers can iterate over the result
 * directly.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import com.google.gson.JsonParseException;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * The user's own places (home, work) that the host app sets in the "personalized_places" setting,
 * as a JSON array of [latitude, longitude, radius in metres].
 */
public class PersonalizedPlacesManager {
	private final QuinoaContext quinoaContext;

	public PersonalizedPlacesManager(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	public double[][] getPersonalizedPlaces() {
		String json = quinoaContext.getSettings().getString("personalized_places", null);
		try {
			double[][] places = json != null ? GlobalGson.INSTANCE.fromJson(json, double[][].class) : null;
			return places != null ? places : new double[0][];
		} catch (JsonParseException e) {
			return new double[0][];
		}
	}
}
