/*
 * The enabled switch is static, so one setEnabled call turns debug traces on or off for every
 * Tracer in the process.
 */
package com.talvato.android.quinoa.lib;

import android.util.Log;

/**
 * Logs for one tag. Debug traces are logged only while tracing is enabled; warnings, errors and
 * production logs always are.
 */
public class Tracer {
	private static volatile boolean enabled = false;

	private final String tag;

	public Tracer(String tag) {
		this.tag = tag;
	}

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public void trace(String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public void traceWarning(String message) {
		Log.w(tag, message);
	}

	public void traceError(Exception ex) {
		// String.valueOf turns a missing message into the text null, so an exception without one
		// is still logged with its stack trace.
		Log.e(tag, String.valueOf(ex.getMessage()), ex);
	}

	public void traceProductionDebugLog(String message) {
		Log.i(tag, message);
	}
}
