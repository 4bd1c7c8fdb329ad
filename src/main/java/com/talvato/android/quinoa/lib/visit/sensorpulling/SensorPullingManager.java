package com.talvato.android.quinoa.lib.visit.sensorpulling;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.GenericEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.PullingSensor;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.events.EventDataRecorder;
import com.talvato.android.quinoa.lib.visit.VisitType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs a visit's sensors, each for its pulling time from the config (0 turns it off). Check
 * visits pull for MAX_FAKE_VISIT_PULLING_SECONDS at most.
 */
public class SensorPullingManager {
	static final int MAX_FAKE_VISIT_PULLING_SECONDS = 20;
	private static final Tracer TRACER = new Tracer("SensorPullingManager");

	private final BuilderFactory builderFactory;
	private final ConfigLoader configLoader;
	private final SensorPullingController controller;
	private final Map<SensorComponentType, PullingSensor> sensors = new EnumMap<>(SensorComponentType.class);

	public SensorPullingManager(BuilderFactory builderFactory, ConfigLoader configLoader, SensorPullingController controller) {
		this.builderFactory = builderFactory;
		this.configLoader = configLoader;
		this.controller = controller;
	}

	/**
	 * Returns whether any sensor started.
	 */
	public synchronized boolean startSensors(QuinoaContext quinoaContext, AppContext appContext,
											 SensorConfigSettings sensorConfigSettings, EventDataRecorder regular,
											 EventDataRecorder highFrequency, VisitType visitType) {
		EventItemSource source = new GenericEventItemSource(appContext, "SensorPullingManager");
		for (SensorComponentType type : SensorComponentType.values()) {
			int seconds = configLoader.getGeneralConfigValue(GeneralConfigType.VISIT, type.getPullingTimeTag(),
					type.getDefaultPullingSeconds());
			if (visitType == VisitType.FAKE) {
				seconds = Math.min(seconds, MAX_FAKE_VISIT_PULLING_SECONDS);
			}
			PullingSensor sensor = builderFactory.build(type, quinoaContext, source, regular, highFrequency);
			if (seconds > 0 && sensor.start()) {
				sensors.put(type, sensor);
				controller.scheduleStop(type, seconds * 1000L);
			} else {
				TRACER.traceWarning("Not pulling " + type);
			}
		}
		return !sensors.isEmpty();
	}

	public synchronized void stopSensors(QuinoaContext quinoaContext, Set<SensorComponentType> sensorsToStop) {
		for (SensorComponentType type : sensorsToStop) {
			PullingSensor sensor = sensors.remove(type);
			if (sensor != null) {
				sensor.stop();
			}
		}
	}

	public synchronized boolean isInProgress() {
		return !sensors.isEmpty();
	}

	/**
	 * Stops every sensor and cancels their timed stops.
	 */
	public synchronized void stop(QuinoaContext quinoaContext) {
		controller.cancelAll();
		stopSensors(quinoaContext, EnumSet.allOf(SensorComponentType.class));
	}
}
