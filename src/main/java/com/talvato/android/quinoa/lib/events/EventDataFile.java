/*
 * Appends text records to a sequence of files. write collects records in memory, and writeBuffer
 * appends them to the current file, starting a new one when the size limit would be passed. close
 * hands each finished file to the keeper. Public methods are synchronized, so records from
 * different threads do not interleave.
 */
package com.talvato.android.quinoa.lib.events;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A rolling event file. Records are buffered until the buffer holds bufferSize characters; a
 * write that would take the file past maxFileSize bytes goes to a new file. Every finished file is
 * handed to the keeper.
 */
public class EventDataFile {
	private final EventDataDirectory directory;
	private final EventFileType fileType;
	private final EventDataFileKeeper keeper;
	private final int maxFileSize;
	private final int bufferSize;
	private final StringBuilder buffer = new StringBuilder();
	private File file;

	public EventDataFile(EventDataDirectory directory, EventFileType fileType, EventDataFileKeeper keeper,
						 int maxFileSize, int bufferSize) {
		this.directory = directory;
		this.fileType = fileType;
		this.keeper = keeper;
		this.maxFileSize = maxFileSize;
		this.bufferSize = bufferSize;
	}

	public synchronized void write(String record) throws IOException {
		buffer.append(record);
		// bufferSize counts characters, while maxFileSize counts UTF-8 bytes, so the two differ
		// for multibyte text.
		if (buffer.length() >= bufferSize) {
			writeBuffer();
		}
	}

	/**
	 * Writes out the buffer and finishes the current file.
	 */
	public synchronized void flush() throws IOException {
		writeBuffer();
		close();
	}

	private void writeBuffer() throws IOException {
		if (buffer.length() == 0) {
			return;
		}
		byte[] bytes = buffer.toString().getBytes("UTF-8");
		buffer.setLength(0);
		// Example: maxFileSize 1000, a 900-byte file and a 200-byte buffer give 1100 > 1000, so
		// the file is closed and the 200 bytes start a new one. A buffer larger than maxFileSize
		// still goes whole into a fresh file.
		if (file != null && file.length() + bytes.length > maxFileSize) {
			close();
		}
		if (file == null) {
			file = directory.createFile(fileType);
		}
		FileOutputStream out = new FileOutputStream(file, true);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/**
	 * Clearing file after notifying the keeper makes the next write create a new file, so a closed
	 * file is not written again.
	 */
	private void close() {
		if (file != null) {
			keeper.onFileClosed(file, fileType);
			file = null;
		}
	}
}
