/*
 * Sections of the config's "generalConfig" object. Gson matches each JSON key to a constant by
 * name.
 */
package com.talvato.android.quinoa.lib.configuration;

public enum GeneralConfigType {
	NOTIFICATION,
	VISIT
}
