package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.app.PendingIntent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.helpers.AlarmManagerCompat;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Stops sensors by alarm, which also fires after the process died.
 */
public class AlarmSensorPullingController implements SensorPullingController {
	private final QuinoaContext quinoaContext;
	private final AlarmManagerCompat alarmManagerCompat;
	private final TimeHelper timeHelper;
	private final SensorPullingIntentHelper intentHelper;

	public AlarmSensorPullingController(QuinoaContext quinoaContext, AlarmManagerCompat alarmManagerCompat,
										TimeHelper timeHelper, SensorPullingIntentHelper intentHelper) {
		this.quinoaContext = quinoaContext;
		this.alarmManagerCompat = alarmManagerCompat;
		this.timeHelper = timeHelper;
		this.intentHelper = intentHelper;
	}

	@Override
	public void scheduleStop(SensorComponentType sensor, long delayMillis) {
		alarmManagerCompat.set(timeHelper.getCurrentTimeInMills() + delayMillis,
				getPendingIntent(sensor, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void cancelAll() {
		for (SensorComponentType sensor : SensorComponentType.values()) {
			PendingIntent pendingIntent = getPendingIntent(sensor, PendingIntent.FLAG_NO_CREATE);
			if (pendingIntent != null) {
				quinoaContext.getAlarmManager().cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
	}

	private PendingIntent getPendingIntent(SensorComponentType sensor, int flags) {
		return PendingIntent.getService(quinoaContext.getContext(), sensor.ordinal(),
				intentHelper.buildStopIntent(quinoaContext, sensor), flags | PendingIntent.FLAG_IMMUTABLE);
	}
}
