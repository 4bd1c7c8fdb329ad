/*
 * Separates network trouble from other failures. Any IOException, timeouts and unknown hosts
 * included, is traced as a warning with its text; other exceptions are traced as errors.
 */
package com.talvato.android.quinoa.lib.errors;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.IOException;

/**
 * Traces a failed request: a network failure as a warning, anything else as an error.
 */
public class HttpExceptionHandler {

	public void handle(Tracer tracer, Exception e) {
		if (e instanceof IOException) {
			tracer.traceWarning("Request failed: " + e);
		} else {
			tracer.traceError(e);
		}
	}
}
