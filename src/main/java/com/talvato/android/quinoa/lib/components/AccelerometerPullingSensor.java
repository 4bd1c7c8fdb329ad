/*
 * Feeds accelerometer readings to an EventDataRecorder. start registers this object as listener of
 * the default accelerometer. Each reading becomes an ACCELEROMETER GenericEventItem for the
 * source, and stop unregisters the listener.
 */
package com.talvato.android.quinoa.lib.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.events.EventDataRecorder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the accelerometer at game rate (about 50 readings a second).
 */
class AccelerometerPullingSensor implements PullingSensor, SensorEventListener {
	private final SensorManager sensorManager;
	private final EventItemSource source;
	private final EventDataRecorder recorder;

	AccelerometerPullingSensor(Context context, EventItemSource source, EventDataRecorder recorder) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.source = source;
		this.recorder = recorder;
	}

	/**
	 * Returns false when the device has no accelerometer, since getDefaultSensor then gives null,
	 * or when registration fails. The && skips registration when there is no sensor.
	 */
	@Override
	public boolean start() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		return accelerometer != null && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Indexes 0, 1 and 2 are the x, y and z axes. The event time is taken on delivery with new
		// Date(), not from the SensorEvent.
		Map<String, String> values = new HashMap<>();
		values.put("x", String.valueOf(event.values[0]));
		values.put("y", String.valueOf(event.values[1]));
		values.put("z", String.valueOf(event.values[2]));
		recorder.onEventOccured(source, new GenericEventItem(new Date(), SensorEventType.ACCELEROMETER, values));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
