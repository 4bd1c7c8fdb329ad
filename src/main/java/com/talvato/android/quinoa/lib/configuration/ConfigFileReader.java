/*
 * Reads the stored config file into a ConfigSettingsStatusResult.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.JsonParseException;
import com.talvato.android.quinoa.lib.GlobalGson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ConfigFileReader {

	/**
	 * Returns null when the file is missing or is not a config.
	 */
	public ConfigSettingsStatusResult loadFromJson(String path) {
		File file = new File(path);
		// isFile is false both for a missing path and for a directory.
		if (!file.isFile()) {
			return null;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				return GlobalGson.INSTANCE.fromJson(reader, ConfigSettingsStatusResult.class);
			} finally {
				reader.close();
			}
		} catch (IOException | JsonParseException e) {
			return null;
		}
	}
}
