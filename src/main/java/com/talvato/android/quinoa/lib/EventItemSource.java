/*
 * Passed alongside each event to EventDataRecorder.onEventOccured, so a recorder can tell which
 * app context and component produced it.
 */
package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * Who recorded an event: the app context it belongs to (may be null) and the recording component.
 */
public interface EventItemSource {

	AppContext getAppContext();

	String getOrigin();
}
