package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.events.EventDataFileKeeper;
import com.talvato.android.quinoa.lib.events.EventFileType;

import java.io.File;

/**
 * Links a visit's finished files that wait for annotation to the visit.
 */
public class VisitEventDataFileKeeper implements EventDataFileKeeper {
	private final VisitEventsInfoKeeper visitEventsInfoKeeper;
	private final String parentCorrelationId;
	private final long visitId;
	private final VisitType visitType;

	public VisitEventDataFileKeeper(VisitEventsInfoKeeper visitEventsInfoKeeper, String parentCorrelationId,
									long visitId, VisitType visitType) {
		this.visitEventsInfoKeeper = visitEventsInfoKeeper;
		this.parentCorrelationId = parentCorrelationId;
		this.visitId = visitId;
		this.visitType = visitType;
	}

	@Override
	public void onFileClosed(File file, EventFileType fileType) {
		if (fileType == EventFileType.TO_BE_ANNOTATED) {
			visitEventsInfoKeeper.addFile(file, new VisitEventsInfoKeeper.Info(parentCorrelationId, visitId, visitType));
		}
	}
}
