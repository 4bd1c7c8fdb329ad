package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.talvato.android.quinoa.lib.events.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContinuousEventsServiceTest {

	@Test
	public void collectsPassiveLocationsUntilStopped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
		ServiceController<ContinuousEventsService> controller = Robolectric.buildService(ContinuousEventsService.class).create();
		ContinuousEventsService service = controller.get();

		controller.withIntent(new Intent(ContinuousEventsService.ACTION_FORCE_RESTART)).startCommand(0, 1);
		shadowOf(service.getServiceLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1);
		fix.setLongitude(11.5);
		fix.setTime(1000L);
		locations.simulateLocation(fix);
		shadowOf(service.getServiceLooper()).idle();

		File events = new File(new QuinoaContext(app).getEventDirectory(EventType.REGULAR), "visit_detector_events.json");
		List<String> lines = Files.readAllLines(events.toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("{\"type\":5,\"time\":1000,") && lines.get(0).contains("\"latitude\":\"48.1\""));

		controller.withIntent(new Intent(ContinuousEventsService.ACTION_STOP)).startCommand(0, 2);
		shadowOf(service.getServiceLooper()).idle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
