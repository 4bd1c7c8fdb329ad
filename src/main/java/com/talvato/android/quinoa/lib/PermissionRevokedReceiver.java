/*
 * Broadcast receiver that, on any intent, stops the visit detector and sends ACTION_STOP to
 * ContinuousEventsService, so both ways of collecting end.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

/**
 * Stops data collection after a required permission was revoked.
 */
public class PermissionRevokedReceiver extends BaseReceiver {

	public PermissionRevokedReceiver() {
		super(PermissionRevokedReceiver.class.getSimpleName());
	}

	@Override
	public void receive(Context context, @NonNull Intent intent) {
		QuinoaContext quinoaContext = new QuinoaContext(context);
		tracer.trace("Permission revoked. Stopping data collection...");
		VisitDetectorBuilder.build(quinoaContext).stop();
		// If the system refuses the start, QuinoaContext returns null and the stop intent is lost,
		// leaving only the detector stopped.
		quinoaContext.startService(quinoaContext.createIntent(ContinuousEventsService.class)
				.setAction(ContinuousEventsService.ACTION_STOP));
	}
}
