/*
 * Static entry point whose init only makes sure QuinoaSettingsManager holds an instance for this
 * application context.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;

/**
 * SDK bootstrap run at every receiver and service entry.
 */
public final class Sense360Internal {

	private Sense360Internal() {
	}

	public static void init(Context context) {
		QuinoaSettingsManager.init(context);
	}
}
