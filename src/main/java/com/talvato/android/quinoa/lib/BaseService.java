package com.talvato.android.quinoa.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

/**
 * Base service class that provides common functionality for all Quinoa services.
 */
public abstract class BaseService extends Service {
	private volatile Looper serviceLooper;
	private volatile ServiceHandler serviceHandler;

	protected QuinoaContext quinoaContext;

	protected Tracer tracer;

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		ServiceHandler(Looper looper) {
			super(looper);
		}

		/**
		 * The SDK state is checked per message, so start requests queued before the SDK stopped
		 * are not executed.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				SdkManager sdkManager = getSdkManager(quinoaContext);
				if (sdkManager.isSdkStarted()) {
					startCommand((Intent) msg.obj, msg.arg1, msg.arg2);
				} else {
					tracer.traceWarning("SDK is in stopped state but service was started. Stopping...");
					// stopSelf without a start id stops the service even if later start requests
					// are still queued.
					stopSelf();
				}
			} catch (Exception ex) {
				tracer.traceError(ex);
				stopSelf();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Initialise the Sense360 SDK
			initSense360();
			tracer = createTracer();
			quinoaContext = createQuinoaContext();

			// Start up the thread running the service.  Note that we create a
			// separate thread because the service normally runs in the process's
			// main thread, which we don't want to block.
			HandlerThread thread = new HandlerThread("Service[" + this.getClass().getSimpleName() + "]");
			thread.start();

			// Get the HandlerThread's Looper and use it for our Handler
			serviceLooper = thread.getLooper();
			serviceHandler = new ServiceHandler(serviceLooper);

			// Called last, once tracer, quinoaContext and the handler are all set.
			create();
		} catch (Exception ex) {
			tracer.traceError(ex);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Legacy entry point with no flags, so 0 is passed for them.
		processOnStart(intent, 0, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		processOnStart(intent, flags, startId);

		// Don't recreate the service if Android kills it
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the main thread. The work happens in handleMessage on the HandlerThread, one start
	 * request at a time and in arrival order.
	 */
	private void processOnStart(Intent intent, int flags, int startId) {
		// For each start request send a message to start a job and deliver the arguments.
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = flags;
		msg.arg2 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		try {
			// Quitting drops messages still queued, so pending start requests do not run after
			// destroy.
			serviceLooper.quit();
			tracer.trace("Received onDestroy");
			destroyService();
		} catch (Exception ex) {
			tracer.traceError(ex);
		} finally {
			// Always reached, even when destroyService or tracing throws.
			super.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		try {
			tracer.trace("Received onLowMemory");
			lowMemory();
		} catch (Exception ex) {
			tracer.traceError(ex);
		} finally {
			super.onLowMemory();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		try {
			tracer.trace("Received onTrimMemory: " + level);
			trimMemory(level);
		} catch (Exception ex) {
			tracer.traceError(ex);
		} finally {
			super.onTrimMemory(level);
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	public void initSense360() {
		Sense360Internal.init(getApplicationContext());
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	public QuinoaContext createQuinoaContext() {
		return new QuinoaContext(getApplicationContext());
	}

	protected QuinoaContext getQuinoaContext() {
		return quinoaContext;
	}

	@VisibleForTesting
	Tracer createTracer() {
		return new Tracer(this.getClass().getSimpleName());
	}

	@VisibleForTesting
	SdkManager getSdkManager(QuinoaContext quinoaContext) {
		return new SdkManager(quinoaContext);
	}

	@VisibleForTesting
	Tracer getTracer() {
		return tracer;
	}

	@VisibleForTesting
	Looper getServiceLooper() {
		return serviceLooper;
	}

	@VisibleForTesting
	void setServiceLooper(Looper looper) {
		this.serviceLooper = looper;
	}

	protected abstract void create();

	@WorkerThread
	protected abstract void startCommand(Intent intent, int flags, int startId);

	protected abstract void destroyService();

	protected abstract void lowMemory();

	protected abstract void trimMemory(int level);

}
