/*
 * Wraps one directory and creates new event files in it, creating the directory and its parents
 * first when needed.
 */
package com.talvato.android.quinoa.lib.events;

import java.io.File;
import java.io.IOException;

/**
 * The folder that holds one event type's files.
 */
public class EventDataDirectory {
	private final File directory;

	public EventDataDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * Creates a new, empty file of the given type with a unique name.
	 */
	public File createFile(EventFileType fileType) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("Cannot create " + directory);
		}
		// createTempFile appends random digits to the prefix and never reuses an existing name.
		// This gives names like regular-<millis>-<digits> with no suffix.
		return File.createTempFile(fileType.getPrefix() + System.currentTimeMillis() + "-", "", directory);
	}
}
