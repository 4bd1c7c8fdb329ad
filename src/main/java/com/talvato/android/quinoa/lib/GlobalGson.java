/*
 * One shared Gson instance with default settings; the class itself cannot be instantiated.
 */
package com.talvato.android.quinoa.lib;

import com.google.gson.Gson;

public final class GlobalGson {
	public static final Gson INSTANCE = new Gson();

	private GlobalGson() {
	}
}
