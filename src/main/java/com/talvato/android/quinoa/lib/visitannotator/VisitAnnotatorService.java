package com.talvato.android.quinoa.lib.visitannotator;

import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visit.VisitEventFileUtils;
import com.talvato.android.quinoa.lib.visit.VisitEventsInfoKeeper;

/**
 * Annotates the finished visits' event files, as a one-off task or at once ("action_instant_run",
 * which for the data collection check also shows the result).
 */
public class VisitAnnotatorService extends BaseGcmTaskService {
	static final String ACTION_INSTANT_RUN = "action_instant_run";
	static final String EXTRA_DATA_COLLECTION_VERIFICATION = "data_collection_verification_extra";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null || !ACTION_INSTANT_RUN.equals(intent.getAction())) {
			return super.onStartCommand(intent, flags, startId);
		}
		final boolean verification = intent.getBooleanExtra(EXTRA_DATA_COLLECTION_VERIFICATION, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = onRunTask(new TaskParams("VisitAnnotatorService", null)) == GcmNetworkManager.RESULT_SUCCESS;
				if (verification) {
					new DataCollectionVerification(getQuinoaContext()).showNotification(
							success ? "Events annotated" : "Failed to annotate events", success);
				}
				stopSelf(startId);
			}
		}, "VisitAnnotatorService").start();
		return START_NOT_STICKY;
	}

	@Override
	public void initializeTask(QuinoaContext quinoaContext) {
	}

	@Override
	public int runTask(TaskParams taskParams) {
		VisitEventFileUtils visitEventFileUtils = new VisitEventFileUtils(new FileUtil(),
				new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator()));
		boolean annotated = new VisitEventsInfoKeeper(getQuinoaContext(), EventType.REGULAR, visitEventFileUtils).annotateFiles();
		return annotated ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_RESCHEDULE;
	}
}
