package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService;

import java.util.EnumSet;
import java.util.Set;

public class SensorPullingIntentHelper {

	public boolean isStopPullingIntent(Intent intent) {
		return intent != null && VisitToTimedPullerService.ACTION_STOP_SENSOR_PULLING.equals(intent.getAction());
	}

	public Set<SensorComponentType> getSensorsToStopFromIntent(Intent intent) {
		Set<SensorComponentType> sensors = EnumSet.noneOf(SensorComponentType.class);
		String[] names = intent.getStringArrayExtra(VisitToTimedPullerService.EXTRA_SENSORS_TO_STOP);
		for (String name : names != null ? names : new String[0]) {
			sensors.add(SensorComponentType.valueOf(name));
		}
		return sensors;
	}

	Intent buildStopIntent(QuinoaContext quinoaContext, SensorComponentType sensor) {
		return quinoaContext.createIntent(VisitToTimedPullerService.class)
				.setAction(VisitToTimedPullerService.ACTION_STOP_SENSOR_PULLING)
				.putExtra(VisitToTimedPullerService.EXTRA_SENSORS_TO_STOP, new String[]{sensor.name()});
	}
}
