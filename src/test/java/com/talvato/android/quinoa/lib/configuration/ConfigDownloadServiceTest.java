/*
 * Runs ConfigDownloadService against a local HTTP server that serves either a fixed config or a
 * chosen error, then checks what the service leaves behind. setUp points the stored server_url at
 * the server. runTask hands the service a testing feature through the task extras and drains the
 * main looper, and each test then reads back the config file, started services, broadcasts,
 * notifications and alarms. A good download is stored, read back through ConfigLoader and
 * reported. An HTTP error or an unparseable body asks for a reschedule and leaves no usable
 * config.
 */
package com.talvato.android.quinoa.lib.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvato.android.quinoa.lib.CollectorService;
import com.talvato.android.quinoa.lib.ConfigDownloadedReceiver;
import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadServiceTest {
	/**
	 * Config id 7 and a restricted start hour of 22 are the values the success test reads back.
	 */
	private static final String CONFIG = "{\"sensorConfigSettings\":{\"configId\":7},"
			+ "\"generalConfig\":{\"NOTIFICATION\":{\"restrictedStartTimeHour\":22,\"restrictedEndTimeHour\":6}}}";

	private Application app;
	private QuinoaContext quinoaContext;
	private HttpServer server;
	/**
	 * Volatile because the handler runs on the server's own thread, while the test thread changes
	 * status and body between runs.
	 */
	private volatile int status = 200;
	private volatile String body = CONFIG;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		quinoaContext = new QuinoaContext(app);
		// Port 0 lets the system pick a free port, which is read back from getAddress when
		// building server_url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context path is the stored server_url plus /config, so the service must request
		// exactly that path.
		server.createContext("/quinoa/config", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = body.getBytes("UTF-8");
				// The length argument is the exact body size, so the client sees a fixed-length
				// response.
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		quinoaContext.getSettings().edit()
				.putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/quinoa").commit();
	}

	@After
	public void tearDown() {
		// Each test creates its own server in setUp, so each one must be stopped here.
		server.stop(0);
	}

	private int runTask(TestingFeatureType feature) {
		Bundle extras = new Bundle();
		// The feature rides in the task extras, and the service passes it on to
		// ConfigDownloadedReceiver to pick the testing flow.
		extras.putSerializable(ConfigDownloadService.EXTRA_TESTING_FEATURE, feature);
		ConfigDownloadService service = Robolectric.buildService(ConfigDownloadService.class).create().get();
		int result = service.onRunTask(new TaskParams(ConfigDownloadService.TAG, extras));
		// Idling the main looper lets the result broadcast, and any work it posts, run before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
		return result;
	}

	@Test
	public void downloadedConfigIsStoredAndReadBack() {
		assertEquals(GcmNetworkManager.RESULT_SUCCESS, runTask(TestingFeatureType.SURVEY));

		ConfigLoader loader = new ConfigLoader(quinoaContext, new ConfigFileReader());
		assertEquals(7, loader.getConfigId());
		// The lookup falls back to the given default, -1, for a key absent from the NOTIFICATION
		// section.
		assertEquals(22, loader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "restrictedStartTimeHour", -1));
		assertEquals(-1, loader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "unknown", -1));
		Intent collector = shadowOf(app).getNextStartedService();
		assertEquals(CollectorService.class.getName(), collector.getComponent().getClassName());
		// The collector is told the config changed through EXTRA_CONFIG_UPDATED.
		assertTrue(collector.hasExtra(CollectorService.EXTRA_CONFIG_UPDATED));
		// ConfigDownloadedReceiver got success with SURVEY: the notification checker fires soon.
		Intent checker = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PeriodicServiceScheduler.NOTIFICATION_CHECKER_CLASS, checker.getComponent().getClassName());
	}

	@Test
	public void failedDownloadIsRetriedAndReported() {
		status = 500;
		// A 500 response must give RESULT_RESCHEDULE so the task is retried.
		assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, runTask(TestingFeatureType.DATA_COLLECTION));
		status = 200;
		body = "not a config";
		// A 200 response whose body is not JSON is treated like an HTTP error.
		assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, runTask(TestingFeatureType.DATA_COLLECTION));

		// loadFromJson returning null shows that neither run wrote a usable config.
		assertNull(new ConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext)));
		assertNull(shadowOf(app).getNextStartedService());
		Intent report = shadowOf(app).getBroadcastIntents().get(1);
		// The default passed is true, so this check fails unless the extra is present and false.
		assertFalse(report.getBooleanExtra(ConfigDownloadedReceiver.EXTRA_SUCCESS, true));
		assertEquals("Failed to download config", shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager.class))
				.getAllNotifications().get(0)).getContentText());
	}
}
