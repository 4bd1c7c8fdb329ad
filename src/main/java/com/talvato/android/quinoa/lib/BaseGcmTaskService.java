/*
 * Template for GCM Network Manager tasks. onRunTask sets up the SDK settings, checks that the SDK
 * is started, and then calls initializeTask and runTask in that order. A stopped SDK or any
 * exception gives RESULT_FAILURE, and exceptions are logged under the subclass's simple class
 * name.
 */
package com.talvato.android.quinoa.lib;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * Base class for the SDK's GCM tasks: a task runs only while the SDK is started, and its
 * exceptions are traced and end it as a failure.
 */
public abstract class BaseGcmTaskService extends GcmTaskService {

	protected Tracer tracer = new Tracer(getClass().getSimpleName());

	@Override
	public int onRunTask(TaskParams taskParams) {
		try {
			// init runs first so that QuinoaSettingsManager holds an instance before subclass code
			// needs it.
			Sense360Internal.init(getApplicationContext());
			if (!new SdkManager(getQuinoaContext()).isSdkStarted()) {
				tracer.traceWarning("SDK is in stopped state but task was started. Skipping execution...");
				return GcmNetworkManager.RESULT_FAILURE;
			}
			initializeTask(getQuinoaContext());
			return runTask(taskParams);
		} catch (Exception ex) {
			tracer.traceError(ex);
			return GcmNetworkManager.RESULT_FAILURE;
		}
	}

	protected QuinoaContext getQuinoaContext() {
		return new QuinoaContext(getApplicationContext());
	}

	public abstract int runTask(TaskParams taskParams);

	public abstract void initializeTask(QuinoaContext quinoaContext);
}
