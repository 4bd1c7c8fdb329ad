/*
 * Exercises VisitToTimedPullerService from receiving a visit to handing events to the annotator.
 * setUp grants fine location, registers an accelerometer and writes a config with id 7. startVisit
 * builds the service and delivers a visit intent through a Parcel; later stop intents go to the
 * same controller with rising start ids. The tests check which visits are dropped or skipped, the
 * JSON and CSV event files written under the event directories, the alarms that end first sensor
 * and then location pulling, and the annotator started afterwards. The service's recorders are
 * static fields, so the tests flush or inspect them through the class.
 */
package com.talvato.android.quinoa.lib.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.gcm.GcmTaskService;
import com.talvato.android.quinoa.lib.ContinuousEventsService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VisitToTimedPullerServiceTest {
	private Application app;
	private QuinoaContext quinoaContext;
	private ShadowAlarmManager alarms;
	private ShadowLocationManager locations;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		quinoaContext = new QuinoaContext(app);
		// The service reads the user id, so it is set before any visit is delivered.
		quinoaContext.getSettings().edit().putString("user_id", "u1").commit();
		// Granted up front because the tests expect the service to register a location listener.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		locations = shadowOf(app.getSystemService(LocationManager.class));
		sensors = shadowOf(app.getSystemService(SensorManager.class));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before any service starts, so the service finds a sensor to
		// listen to.
		sensors.addSensor(accelerometer);
		// Config id 7 is the value that appears in every CSV row.
		writeConfig("{\"sensorConfigSettings\":{\"configId\":7}}");
		Tracer.setEnabled(true);
	}

	private void writeConfig(String json) throws Exception {
		Files.write(new File(ConfigDownloadService.getConfigFilePath(quinoaContext)).toPath(), json.getBytes("UTF-8"));
	}

	private static Intent visit(double latitude, double longitude) {
		// Visit id 42 starts every CSV row and appears as visitId in the JSON; the BSSID aa:bb:…
		// lets tests check whether wifi data is kept.
		return new Intent().putExtra("visit", new Visit(42L, latitude, longitude, 25f,
				new VisitWifiInfo("cafe", "aa:bb:cc:dd:ee:ff"), 1000L, 2000L, 3000L, "c1", "p1", "gps"));
	}

	/** Delivers the intent as Android does, through a Parcel, and lets the service thread work. */
	private static void deliver(ServiceController<? extends android.app.Service> controller, Intent intent, int startId) {
		// The round trip through a Parcel makes Visit go through its own write and read code.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The unparceled extras need Visit's class loader to rebuild the Visit object.
		delivered.setExtrasClassLoader(Visit.class.getClassLoader());
		controller.withIntent(delivered).startCommand(0, startId);
		// Idling every looper, not only the main one, lets the service's worker thread process the
		// command.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	private static ServiceController<VisitToTimedPullerService> startVisit(Intent intent) {
		ServiceController<VisitToTimedPullerService> controller = Robolectric.buildService(VisitToTimedPullerService.class).create();
		deliver(controller, intent, 1);
		return controller;
	}

	private File[] files(EventType eventType, final EventFileType fileType) {
		File[] files = quinoaContext.getEventDirectory(eventType).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().startsWith(fileType.getPrefix());
			}
		});
		// listFiles returns null when the directory does not exist, which counts as no files.
		return files != null ? files : new File[0];
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private String notificationText() {
		return shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0)).getContentText().toString();
	}

	@Test
	public void visitInNorthAmericaIsRecordedAndStartsTimedPulling() throws Exception {
		// 52.52, 13.405 lies outside North America, so the service stops at once and records
		// nothing.
		ServiceController<VisitToTimedPullerService> berlin = startVisit(visit(52.52, 13.405));
		assertTrue(shadowOf(berlin.get()).isStoppedBySelf());
		assertEquals(0, files(EventType.REGULAR, EventFileType.TO_BE_ANNOTATED).length);

		ServiceController<VisitToTimedPullerService> controller = startVisit(visit(40.712776, -74.005974));
		// A visit in New York keeps the service running so it can pull sensors and location.
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(ContinuousEventsService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
		// Two alarms: the earlier one ends sensor pulling and the later one ends location pulling,
		// as the next test shows.
		assertEquals(2, alarms.getScheduledAlarms().size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		locations.simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		SensorEvent reading = new SensorEvent(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0L, new float[]{0.25f, 9.75f, 0.5f});
		// 110000 identical readings end up spread over more than one CSV file.
		for (int i = 0; i < 110000; i++) {
			sensors.sendSensorEventToListeners(reading);
		}
		// The recorders buffer their output; flushing writes everything out before the files are
		// read.
		VisitToTimedPullerService.regularEventDataRecorder.flush();
		VisitToTimedPullerService.highFrequencyEventDataRecorder.flush();

		File[] json = files(EventType.REGULAR, EventFileType.TO_BE_ANNOTATED);
		assertEquals(1, json.length);
		String[] events = read(json[0]).split("\n");
		assertEquals(2, events.length);
		// Type 6 is the visit with coordinates rounded to three decimals, so 40.712776 becomes
		// 40.713 and -74.005974 becomes -74.006; the wifi BSSID is dropped.
		assertTrue(events[0], events[0].contains("\"type\":6") && events[0].contains("\"latitude\":\"40.713\"")
				&& events[0].contains("\"longitude\":\"-74.006\"") && events[0].contains("\"obfuscated\":\"true\"")
				&& events[0].contains("\"visitId\":42") && !events[0].contains("aa:bb"));
		// Type 5 is the location fix, stored at its full precision of 40.7128.
		assertTrue(events[1], events[1].contains("\"type\":5") && events[1].contains("\"latitude\":\"40.7128\""));
		List<File> csv = new ArrayList<>();
		Collections.addAll(csv, files(EventType.HIGH_FREQUENCY, EventFileType.REGULAR));
		assertEquals(2, csv.size());
		long rows = 0;
		for (File file : csv) {
			// Each CSV file stays within 3145728 bytes (3 MiB).
			assertTrue(file.length() <= 3145728);
			List<String> lines = Files.readAllLines(file.toPath());
			// A row starts with the visit id 42 and ends with config id 7 followed by the x, y and
			// z values.
			assertTrue(lines.get(0), lines.get(0).startsWith("42,") && lines.get(0).endsWith(",7,0.25,9.75,0.5"));
			rows += lines.size();
		}
		// Every reading yields exactly one row, 110000 rows over both files.
		assertEquals(110000, rows);
		String stored = read(new File(app.getFilesDir(), "quinoa_visit_events.json"));
		// The visit store keeps the unrounded latitude.
		assertTrue(stored, stored.contains("\"event\":6") && stored.contains("\"latitude\":40.712776"));
		controller.destroy();
	}

	@Test
	public void stopPullingEndsSensorsThenFlushesAndSchedulesTheAnnotator() throws Exception {
		ServiceController<VisitToTimedPullerService> controller = startVisit(visit(40.712776, -74.005974));
		// A single reading gives exactly one CSV row to check after pulling ends.
		sensors.sendSensorEventToListeners(new SensorEvent(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0L, new float[]{1f, 2f, 3f}));
		shadowOf(app).clearStartedServices();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
		// ScheduledAlarm compares by trigger time, so after sorting the earliest alarm comes
		// first.
		Collections.sort(scheduled);

		// The earlier alarm's intent stops only sensor pulling; location keeps running and no JSON
		// file is written yet.
		deliver(controller, shadowOf(scheduled.get(0).operation).getSavedIntent(), 2);
		assertTrue(sensors.getListeners().isEmpty());
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(0, files(EventType.REGULAR, EventFileType.TO_BE_ANNOTATED).length);

		// The later alarm's intent ends location pulling, stops the service and writes the JSON
		// file that awaits annotation.
		deliver(controller, shadowOf(scheduled.get(1).operation).getSavedIntent(), 3);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// The static recorder field is null once pulling has ended.
		assertNull(VisitToTimedPullerService.regularEventDataRecorder);
		assertEquals(1, files(EventType.REGULAR, EventFileType.TO_BE_ANNOTATED).length);
		String csv = read(files(EventType.HIGH_FREQUENCY, EventFileType.REGULAR)[0]);
		// The single reading is the last row of the CSV, followed by a newline.
		assertTrue(csv, csv.startsWith("42,") && csv.endsWith(",7,1.0,2.0,3.0\n"));
		// Idling lets the annotator be started as a GCM task.
		ShadowLooper.idleMainLooper();
		Intent task = shadowOf(app).getNextStartedService();
		assertEquals(VisitAnnotatorService.class.getName(), task.getComponent().getClassName());
		assertEquals(GcmTaskService.ACTION_TASK_READY, task.getAction());
	}

	@Test
	public void verificationVisitStartsTheAnnotatorAtOnceWithItsNotification() throws Exception {
		// Verification starts the service with its own intent, which is then used here as the
		// visit to deliver.
		new DataCollectionVerification(quinoaContext).triggerLocationPulling();
		ServiceController<VisitToTimedPullerService> controller = startVisit(shadowOf(app).getNextStartedService());
		assertEquals("Pulling sensors...", notificationText());
		// In verification mode no alarms are set; the stop steps arrive as started services
		// instead.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		shadowOf(app).clearStartedServices();

		// Advancing the main looper by 20 seconds runs the delayed steps that start the two stop
		// intents.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		deliver(controller, shadowOf(app).getNextStartedService(), 2);
		deliver(controller, shadowOf(app).getNextStartedService(), 3);
		Intent annotator = shadowOf(app).getNextStartedService();
		assertEquals(VisitAnnotatorService.class.getName(), annotator.getComponent().getClassName());
		assertEquals("action_instant_run", annotator.getAction());
		assertTrue(annotator.getBooleanExtra("data_collection_verification_extra", false));
		assertEquals("Annotating event...", notificationText());

		ServiceController<VisitAnnotatorService> annotatorController =
				Robolectric.buildService(VisitAnnotatorService.class, annotator).create().startCommand(0, 1);
		// The annotator works off the main thread, so this polls up to 100 times at 50 ms each, 5
		// seconds in all, for it to stop itself.
		for (int i = 0; i < 100 && !shadowOf(annotatorController.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertEquals("Events annotated", notificationText());
		assertEquals(0, files(EventType.REGULAR, EventFileType.TO_BE_ANNOTATED).length);
		String annotated = read(files(EventType.REGULAR, EventFileType.REGULAR)[0]);
		// Type 8 and visit_type FAKE come from annotating the verification visit.
		assertTrue(annotated, annotated.contains("\"type\":6") && annotated.contains("\"type\":8")
				&& annotated.contains("\"visit_type\":\"FAKE\""));
	}

	@Test
	public void skippedVisitsAreRecordedWithTheReasonAndPullNothing() throws Exception {
		// A personalized place at the visit's coordinates, so the visit that follows is skipped.
		quinoaContext.getSettings().edit().putString("personalized_places", "[[40.7128,-74.006,200]]").commit();
		ServiceController<VisitToTimedPullerService> home = startVisit(visit(40.712776, -74.005974));
		assertTrue(shadowOf(home.get()).isStoppedBySelf());
		// A skipped visit stops continuous events instead of starting them.
		assertEquals(ContinuousEventsService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
		home.destroy();
		String skipped = read(files(EventType.REGULAR, EventFileType.TO_BE_ANNOTATED)[0]);
		// Type 4 is the skip record, and it carries the reason text.
		assertTrue(skipped, skipped.contains("\"type\":4") && skipped.contains("Visit at a personalized place"));

		// Departure collection, the region restriction and obfuscation turned off by the config.
		writeConfig("{\"sensorConfigSettings\":{\"configId\":7},\"generalConfig\":{\"VISIT\":"
				+ "{\"collectOnDeparture\":0,\"regionRestricted\":0,\"locationObfuscationDecimals\":-1}}}");
		// With region restriction off, the Berlin visit is now accepted, yet no pulling alarms are
		// set.
		startVisit(visit(52.52, 13.405)).destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// This event goes straight to the REGULAR file rather than TO_BE_ANNOTATED, with full
		// coordinates and the BSSID.
		String departure = read(files(EventType.REGULAR, EventFileType.REGULAR)[0]);
		assertTrue(departure, departure.contains("\"type\":3") && departure.contains("\"latitude\":\"52.52\"")
				&& departure.contains("\"obfuscated\":\"false\"") && departure.contains("aa:bb"));
	}
}
