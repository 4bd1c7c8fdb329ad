/*
 * Small file helpers that report failure as an IOException.
 */
package com.talvato.android.quinoa.lib.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public void append(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file, true);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void move(File from, File to) throws IOException {
		// renameTo only returns false on failure, so the false is turned into an exception. A
		// rename can fail, for example across file systems.
		if (!from.renameTo(to)) {
			throw new IOException("Cannot move " + from + " to " + to);
		}
	}
}
