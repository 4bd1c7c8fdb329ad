/*
 * Gives intent services a common shape: onCreate initialises Sense360Internal with the application
 * context, and onHandleIntent drops null intents and intents that arrive while SdkManager reports
 * the SDK stopped, passing only the rest to the subclass's handleIntent. Failures during init and
 * handling are traced rather than thrown, so the worker thread does not crash. getQuinoaContext
 * and getSdkManager build new objects on each call and can be overridden in tests.
 */
package com.talvato.android.quinoa.lib;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

/**
 * Base intent service class that provides common functionality for all Quinoa intent services.
 */
public abstract class BaseIntentService extends IntentService {

	protected final Tracer tracer;

	public BaseIntentService(String intentServiceName) {
		super(intentServiceName);
		tracer = new Tracer(intentServiceName);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			initSense360();
		} catch (Exception e) {
			tracer.traceError(e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (intent == null) {
				tracer.traceWarning("Intent is null. Skipping execution...");
				return;
			}

			QuinoaContext quinoaContext = getQuinoaContext();
			SdkManager sdkManager = getSdkManager(quinoaContext);
			if (!sdkManager.isSdkStarted()) {
				tracer.traceWarning("SDK is in stopped state but service was started. Skipping execution...");
				return;
			}

			handleIntent(intent);
		} catch (IncompatibleClassChangeError er) {
			tracer.traceError(new Exception(er));
		} catch (Exception e) {
			tracer.traceError(e);
		}
	}

	protected abstract void handleIntent(@NonNull Intent intent);

	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	void initSense360() {
		Sense360Internal.init(getApplicationContext());
	}

	@VisibleForTesting
	public QuinoaContext getQuinoaContext() {
		return new QuinoaContext(getApplicationContext());
	}

	@VisibleForTesting
	protected SdkManager getSdkManager(QuinoaContext quinoaContext) {
		return new SdkManager(quinoaContext);
	}

}
