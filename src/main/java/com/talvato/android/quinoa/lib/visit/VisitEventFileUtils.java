package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.GenericEventItemSource;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;

public class VisitEventFileUtils {
	private final FileUtil fileUtil;
	private final EventItemJsonWriter eventItemJsonWriter;

	public VisitEventFileUtils(FileUtil fileUtil, EventItemJsonWriter eventItemJsonWriter) {
		this.fileUtil = fileUtil;
		this.eventItemJsonWriter = eventItemJsonWriter;
	}

	/**
	 * Appends the visit's annotation event to a TO_BE_ANNOTATED file and makes it a REGULAR file.
	 */
	void annotate(File file, VisitEventsInfoKeeper.Info info) throws IOException {
		GenericEventItem annotation = new GenericEventItem(new Date(), SensorEventType.VISIT_ANNOTATION, null,
				info.parentCorrelationId, info.visitId, Collections.singletonMap("visit_type", String.valueOf(info.visitType)));
		fileUtil.append(file, eventItemJsonWriter.write(new GenericEventItemSource(null, "VisitAnnotatorService"), annotation));
		String name = file.getName();
		if (name.startsWith(EventFileType.TO_BE_ANNOTATED.getPrefix())) {
			fileUtil.move(file, new File(file.getParentFile(),
					EventFileType.REGULAR.getPrefix() + name.substring(EventFileType.TO_BE_ANNOTATED.getPrefix().length())));
		}
	}
}
