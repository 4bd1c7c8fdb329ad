/*
 * Process-wide singleton that builds endpoint addresses from the server_url setting, with a local
 * default. getInstance returns null until init has run, and Sense360Internal.init is what calls
 * it.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;

/**
 * Server endpoints. They hang off the "server_url" setting.
 */
public class QuinoaSettingsManager {
	static final String SERVER_URL = "server_url";
	private static final String DEFAULT_SERVER_URL = "http://localhost/quinoa/";

	private static volatile QuinoaSettingsManager instance;

	private final QuinoaContext quinoaContext;

	private QuinoaSettingsManager(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		// A new instance is made only when none exists or the application context differs;
		// synchronized so concurrent calls build just one.
		if (instance == null || instance.quinoaContext.getContext() != appContext) {
			instance = new QuinoaSettingsManager(new QuinoaContext(appContext));
		}
	}

	public static QuinoaSettingsManager getInstance() {
		return instance;
	}

	public String getConfigDownloadUrl() {
		return getServerUrl() + "config";
	}

	public String getNotificationEventUploadEndpoint() {
		return getServerUrl() + "notification_events";
	}

	private String getServerUrl() {
		String url = quinoaContext.getSettings().getString(SERVER_URL, DEFAULT_SERVER_URL);
		// Appending a missing slash makes a base of api and a base of api/ both yield api/config.
		return url.endsWith("/") ? url : url + "/";
	}
}
