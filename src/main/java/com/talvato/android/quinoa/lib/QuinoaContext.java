/*
 * Wraps a Context and gives the SDK its entry points: intents and service starts, system managers,
 * app id and version, a storage directory per event type and the private settings preferences.
 * Every getter asks the Context afresh and nothing is cached, so the other classes create one
 * wherever needed.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.events.EventType;

import java.io.File;
import java.util.Locale;

/**
 * The SDK's view of the host app's Context.
 */
public class QuinoaContext {
	private static final Tracer TRACER = new Tracer("QuinoaContext");

	private final Context context;

	public QuinoaContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public Intent createIntent(Class<?> component) {
		return new Intent(context, component);
	}

	/**
	 * Returns null when the system refuses a start from the background (API 26+).
	 */
	public ComponentName startService(Intent intent) {
		try {
			// The result is ignored by PermissionRevokedReceiver, so a refused start shows only in
			// this warning.
			return context.startService(intent);
		} catch (IllegalStateException ex) {
			TRACER.traceWarning("Cannot start " + intent.getComponent() + " from the background: " + ex.getMessage());
			return null;
		}
	}

	public AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public GcmNetworkManager getGcmNetworkManager() {
		// DeviceServices treats a null result here as Play services being unavailable.
		return GcmNetworkManager.getInstance(context);
	}

	public String getAppId() {
		return context.getPackageName();
	}

	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string, not null, when the package lookup fails.
			return "";
		}
	}

	public File getEventDirectory(EventType eventType) {
		// Example: a constant FOO_BAR maps to quinoa_events/foo_bar under the private files
		// directory; Locale.US keeps the lowercasing the same in every device locale.
		return new File(context.getFilesDir(), "quinoa_events/" + eventType.name().toLowerCase(Locale.US));
	}

	/**
	 * The SDK settings set by the host app (server URL, user ids, SDK state).
	 */
	public SharedPreferences getSettings() {
		return context.getSharedPreferences("quinoa_settings", Context.MODE_PRIVATE);
	}
}
