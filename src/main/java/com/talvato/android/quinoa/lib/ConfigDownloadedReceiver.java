/*
 * Handles the broadcast sent when a config download ends. It traces the EXTRA_SUCCESS flag, which
 * counts as false when missing. Only when the intent carries a TestingFeatureType under
 * "extra_testing_feature" does it run a follow-up for that testing feature. For SURVEY, success
 * schedules the notification checker alarm and failure shows a download-failed notification. For
 * DATA_COLLECTION, success triggers location pulling and failure shows a "Failed to download
 * config" notification.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.SurveyNotificationTesting;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;

/**
 * <code>BroadcastReceiver</code> notified when the configuration file download has finished,
 * so that components waiting for the config download can continue.
 */
public class ConfigDownloadedReceiver extends BaseReceiver {

	private static final String TAG = ConfigDownloadedReceiver.class.getSimpleName();

	public static final String EXTRA_SUCCESS = "extra_success";

	public ConfigDownloadedReceiver() {
		super(TAG);
	}

	@Override
	public void receive(Context context, @NonNull Intent intent) {
        QuinoaContext quinoaContext = new QuinoaContext(context);

        boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);
        tracer.trace("Config downloading completed with success: " + success);

		if (intent.hasExtra("extra_testing_feature")) {
			// The extra is cast straight to TestingFeatureType, so it must have been put as that
			// enum. Any exception raised here or in the follow-up is caught and traced by
			// BaseReceiver.onReceive.
			TestingFeatureType featureType = (TestingFeatureType) intent.getSerializableExtra("extra_testing_feature");
			postConfigDownloadAction(quinoaContext, featureType, success);
		}
    }

	private void postConfigDownloadAction(QuinoaContext quinoaContext, TestingFeatureType featureType, boolean isConfigDownloaded) {
		switch (featureType) {
			case SURVEY:
				final SurveyNotificationTesting surveyNotificationTesting = getSurveyNotificationTesting(quinoaContext);
				if (isConfigDownloaded) {
					surveyNotificationTesting.scheduleNewNotificationCheckerAlarm();
				} else {
					surveyNotificationTesting.showConfigDownloadFailedNotification();
				}
				break;
			case DATA_COLLECTION:
				final DataCollectionVerification dataCollectionVerification = getDataCollectionVerification(quinoaContext);
				if (isConfigDownloaded) {
					dataCollectionVerification.triggerLocationPulling();
				} else {
					dataCollectionVerification.showNotification("Failed to download config", false);
				}
				break;
			// Any feature type other than SURVEY or DATA_COLLECTION only logs a warning and takes
			// no action.
			default:
				tracer.traceWarning("Undefined testing feature: " + featureType);
		}
	}

	/**
	 * A new helper is created on each call, so tests can override these methods to inject
	 * substitutes.
	 */
	@VisibleForTesting
	SurveyNotificationTesting getSurveyNotificationTesting(QuinoaContext quinoaContext) {
		return new SurveyNotificationTesting(quinoaContext);
	}

	@VisibleForTesting
	DataCollectionVerification getDataCollectionVerification(QuinoaContext quinoaContext) {
		return new DataCollectionVerification(quinoaContext);
	}
}
