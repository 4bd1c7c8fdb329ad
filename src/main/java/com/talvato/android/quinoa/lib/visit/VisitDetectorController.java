package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

/**
 * Starts the visit detector, or restarts it when forced or when the config changed.
 */
public class VisitDetectorController {
	private static final Tracer TRACER = new Tracer("VisitDetectorController");

	private final VisitDetector visitDetector;

	public VisitDetectorController(VisitDetector visitDetector) {
		this.visitDetector = visitDetector;
	}

	public void startVisitDetector(SensorConfigSettings settings, boolean forceRestart) {
		int configId = settings != null ? settings.getConfigId() : -1;
		if (visitDetector.isStarted() && !forceRestart && visitDetector.getConfigId() == configId) {
			TRACER.trace("Visit detector already running");
			return;
		}
		TRACER.trace("Starting visit detector with config " + configId);
		visitDetector.start(configId);
	}
}
