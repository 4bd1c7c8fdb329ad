/*
 * Keeps a JSON object under the configuration key in the same preferences file that VisitDetector
 * uses. The two share storage but use different keys.
 */
package com.talvato.android.quinoa.lib.visit;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * The visit detector's configuration, kept as JSON in the detector's preferences.
 */
public class VisitDetectorConfigurator {
	static final String CONFIGURATION = "configuration";

	private final SharedPreferences preferences;
	private final Gson gson;

	public VisitDetectorConfigurator(QuinoaContext quinoaContext, Gson gson) {
		this.preferences = quinoaContext.getContext().getSharedPreferences("quinoa_visit_detector", Context.MODE_PRIVATE);
		this.gson = gson;
	}

	public void saveLastVisitObfuscated(boolean obfuscated) {
		// A missing value starts from an empty object. This read-modify-write keeps the other
		// properties and overwrites only this one, and apply then saves it asynchronously.
		JsonObject configuration = gson.fromJson(preferences.getString(CONFIGURATION, "{}"), JsonObject.class);
		configuration.addProperty("lastVisitObfuscated", obfuscated);
		preferences.edit().putString(CONFIGURATION, gson.toJson(configuration)).apply();
	}
}
