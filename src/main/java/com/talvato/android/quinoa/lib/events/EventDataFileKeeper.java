/*
 * Receives each finished event file with its type, once, when EventDataFile closes it.
 */
package com.talvato.android.quinoa.lib.events;

import java.io.File;

/**
 * Told of every event file that is complete.
 */
public interface EventDataFileKeeper {

	void onFileClosed(File file, EventFileType fileType);
}
