package com.talvato.android.quinoa.lib.visit.sensorpulling;

import com.talvato.android.quinoa.lib.components.SensorComponentType;

/**
 * Times the stop of each pulling sensor: when the delay is over, VisitToTimedPullerService gets a
 * STOP_SENSOR_PULLING intent for it.
 */
public interface SensorPullingController {

	void scheduleStop(SensorComponentType sensor, long delayMillis);

	void cancelAll();
}
