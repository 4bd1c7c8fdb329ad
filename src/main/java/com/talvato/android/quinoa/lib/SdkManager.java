/*
 * Both flags are read afresh on each call, so a settings change counts at the next check, such as
 * the per-task test in BaseGcmTaskService.
 */
package com.talvato.android.quinoa.lib;

/**
 * The SDK's state, as set by the host app: started unless "sdk_started" is false, survey
 * notifications shown unless "survey_notifications" is false.
 */
public class SdkManager {
	private final QuinoaContext quinoaContext;

	public SdkManager(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	public boolean isSdkStarted() {
		return quinoaContext.getSettings().getBoolean("sdk_started", true);
	}

	public boolean canShowSurveyNotifications() {
		return quinoaContext.getSettings().getBoolean("survey_notifications", true);
	}
}
