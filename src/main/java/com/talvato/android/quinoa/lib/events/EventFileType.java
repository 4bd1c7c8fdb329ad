/*
 * Kinds of event file, told apart by their name prefix.
 */
package com.talvato.android.quinoa.lib.events;

import java.util.Locale;

/**
 * REGULAR files are complete; TO_BE_ANNOTATED files wait for the visit annotator.
 */
public enum EventFileType {
	REGULAR,
	TO_BE_ANNOTATED;

	/**
	 * The name prefix of this type's files.
	 */
	public String getPrefix() {
		// Locale.US keeps the lowercase name the same in any device locale, e.g.
		// "to_be_annotated-".
		return name().toLowerCase(Locale.US) + "-";
	}
}
