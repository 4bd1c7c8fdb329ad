/*
 * An EventItemSource that keeps, in final fields, the app context and origin given to its
 * constructor and returns them unchanged; neither is checked for null.
 */
package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.components.AppContext;

public class GenericEventItemSource implements EventItemSource {
	private final AppContext appContext;
	private final String origin;

	public GenericEventItemSource(AppContext appContext, String origin) {
		this.appContext = appContext;
		this.origin = origin;
	}

	@Override
	public AppContext getAppContext() {
		return appContext;
	}

	@Override
	public String getOrigin() {
		return origin;
	}
}
