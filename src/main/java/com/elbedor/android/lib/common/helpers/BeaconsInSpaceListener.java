package com.elbedor.android.lib.common.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beaconsinspace.android.beacon.detector.BISDetectorDelegate;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.AppLaunchActivity;

/**
 * Receives beacon detector callbacks and logs each one. Notifications posted from here use ids
 * 0x30000 to 0x3FFFF, which stay clear of the 0x40000 range used by LocationAlarmService.
 */
public class BeaconsInSpaceListener implements BISDetectorDelegate {

	private int localNotificationCounter = 0;

	@Override
	public void onBISError(int errorCode, String errorMessage) {
		Logger.d("BeaconsInSpaceListener.onBISError", "errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'");
		if (!"release".equals("release")) {
			sendDebugLocalNotification("BeaconsInSpaceListener.onBISError",
					"errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'");
		}
	}

	@Override
	public void didEnterBISRegion(String beaconId) {
		Logger.d("BeaconsInSpaceListener.didEnterBISRegion", "beaconId=" + beaconId);
		if (!"release".equals("release")) {
			sendDebugLocalNotification("BeaconsInSpaceListener.didEnterBISRegion", "beaconId=" + beaconId);
		}
	}

	@Override
	public void didExitBISRegion(String beaconId) {
		Logger.d("BeaconsInSpaceListener.didExitBISRegion", "beaconId=" + beaconId);
		if (!"release".equals("release")) {
			sendDebugLocalNotification("BeaconsInSpaceListener.didExitBISRegion", "beaconId=" + beaconId);
		}
	}

	private void sendDebugLocalNotification(String title, String message) {
		CityMaps2GoApplication app = CityMaps2GoApplication.get();

		Intent intent = new Intent(app, AppLaunchActivity.class);
		intent.putExtra("app_launch_trigger", "normal");
		PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// The mask keeps the offset in 0 to 0xFFFF, so ids cycle: counter 0 gives 0x30000, and
		// counter 0x10001 gives 0x30001 again. The counter lasts only as long as this listener.
		final int id = 0x30000 + (localNotificationCounter++ & 0xFFFF);

		Notification.Builder builder = new Notification.Builder(app)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setAutoCancel(true);
		Notification notification = builder.build();
		notificationManager.notify(id, notification);
	}
}
