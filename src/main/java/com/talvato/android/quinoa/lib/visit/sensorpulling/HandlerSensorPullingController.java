package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Stops sensors by a main-thread timer, on time but only while the process lives.
 */
public class HandlerSensorPullingController implements SensorPullingController {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object token = new Object();
	private final QuinoaContext quinoaContext;
	private final SensorPullingIntentHelper intentHelper;

	public HandlerSensorPullingController(QuinoaContext quinoaContext, TimeHelper timeHelper,
										  SensorPullingIntentHelper intentHelper) {
		this.quinoaContext = quinoaContext;
		this.intentHelper = intentHelper;
	}

	@Override
	public void scheduleStop(final SensorComponentType sensor, long delayMillis) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				quinoaContext.startService(intentHelper.buildStopIntent(quinoaContext, sensor));
			}
		}, token, SystemClock.uptimeMillis() + delayMillis);
	}

	@Override
	public void cancelAll() {
		handler.removeCallbacksAndMessages(token);
	}
}
