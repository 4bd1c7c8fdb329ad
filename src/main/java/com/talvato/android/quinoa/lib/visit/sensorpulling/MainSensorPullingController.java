package com.talvato.android.quinoa.lib.visit.sensorpulling;

import com.talvato.android.quinoa.lib.components.SensorComponentType;

/**
 * Short pulls (under a minute, which alarms may not keep) are timed by the handler, longer ones by
 * alarm.
 */
public class MainSensorPullingController implements SensorPullingController {
	static final long MIN_ALARM_DELAY_MILLIS = 60000L;

	private final AlarmSensorPullingController alarmController;
	private final HandlerSensorPullingController handlerController;

	public MainSensorPullingController(AlarmSensorPullingController alarmController,
									   HandlerSensorPullingController handlerController) {
		this.alarmController = alarmController;
		this.handlerController = handlerController;
	}

	@Override
	public void scheduleStop(SensorComponentType sensor, long delayMillis) {
		if (delayMillis < MIN_ALARM_DELAY_MILLIS) {
			handlerController.scheduleStop(sensor, delayMillis);
		} else {
			alarmController.scheduleStop(sensor, delayMillis);
		}
	}

	@Override
	public void cancelAll() {
		alarmController.cancelAll();
		handlerController.cancelAll();
	}
}
