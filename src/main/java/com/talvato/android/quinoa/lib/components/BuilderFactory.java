/*
 * Maps a SensorComponentType to a PullingSensor, taking the Android Context from the
 * QuinoaContext.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.EventDataRecorder;

/**
 * Builds the sensor for a component type: locations go to the regular recorder, accelerometer
 * readings to the high-frequency one.
 */
public class BuilderFactory {

	public PullingSensor build(SensorComponentType type, QuinoaContext quinoaContext, EventItemSource source,
							   EventDataRecorder regular, EventDataRecorder highFrequency) {
		switch (type) {
			case LOCATION:
				return new LocationPullingSensor(quinoaContext.getContext(), source, regular);
			// Every type other than LOCATION, ACCELEROMETER included, falls through to the
			// accelerometer sensor, which writes to the highFrequency recorder.
			default:
				return new AccelerometerPullingSensor(quinoaContext.getContext(), source, highFrequency);
		}
	}
}
