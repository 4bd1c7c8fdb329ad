/*
 * Runs once per start request on the BaseService worker thread. It asks a ServiceController
 * whether collection may start, and on CAN_START it enables the periodic schedulers, starts the
 * visit detector with the config read from the downloaded config file, and starts
 * ContinuousEventsService. EXTRA_FORCE_RESTART only has to be present; it is passed down to the
 * visit detector and to the continuous service, and when a location permission is missing it
 * triggers a PermissionRevokedReceiver broadcast. The memory callbacks record GenericEventItem
 * entries through a freshly built VisitDetector. Collaborators come from VisibleForTesting factory
 * methods that build new instances on each call.
 */
package com.talvato.android.quinoa.lib;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;
import com.talvato.android.quinoa.lib.visit.VisitDetectorController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Service responsible for bootstrapping the SDK, checking for required permissions and that Google Play Services exists.
 */
public class CollectorService extends BaseService {

    public static final String EXTRA_FORCE_RESTART = "extra_force_restart";

    public static final String EXTRA_CONFIG_UPDATED = "extra_config_updated";

	@Override
	public void create() {
	}

    @Override
    public void startCommand(Intent intent, int flags, int startId) {
		// Only whether the extra is present matters, not its value, and a null intent gives false
		// for both flags. configUpdated affects nothing beyond the trace below, and forceRestart
		// wins when both extras are set.
		boolean forceRestart = intent != null && intent.hasExtra(EXTRA_FORCE_RESTART);
		boolean configUpdated = intent != null && intent.hasExtra(EXTRA_CONFIG_UPDATED);
		if (forceRestart) {
			tracer.trace("Received FORCE_RESTART");
		} else if (configUpdated) {
			tracer.trace("Received CONFIG_UPDATED");
		}

		enableGathering(forceRestart);
		// One pass per start request: gathering is enabled or refused, then the service stops
		// itself unless a later start request is still queued.
		stopSelf(startId);
    }

	@Override
	public void destroyService() {
	}

	@Override
	public void lowMemory() {
		Map<String, String> serviceState = new HashMap<>();
		logLowMemoryEvent(SensorEventType.LOW_MEMORY, serviceState);
	}

	@Override
	public void trimMemory(int level) {
		Map<String, String> serviceState = new HashMap<>();
		// The trim level is stored as a decimal string, so level 15 is recorded as "15" under
		// memory_level.
		serviceState.put("memory_level", String.valueOf(level));
		logLowMemoryEvent(SensorEventType.TRIM_MEMORY, serviceState);
	}

	private void enableGathering(boolean forceRestart) {
		// Get the user details profile
		UserDataManager udm = getUserDataManager();

		ServiceController controller = createServiceController(udm);
		// The result is compared against each ServiceController code in turn. A code that matches
		// none of the branches below does nothing and writes no trace.
		int startServiceCode = controller.canStartService();
		if (startServiceCode == ServiceController.CAN_START) {
			// All is good, so enable all the services to gather data points
			tracer.traceProductionDebugLog("Enabling collector service for Quinoa SDK for user " + udm.getUserId());

			// Enabling all the data collection services
			PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler();
			periodicServiceScheduler.enableAll();

			// Start the visit detector if necessary
			startVisitDetector(forceRestart);

			// Initiate any continuous collection sensors
			startContinuousEventsDataCollection(forceRestart);
		} else if (startServiceCode == ServiceController.ANDROID_TOO_OLD) {
			tracer.trace("Failed to enable collector service: " +
					"Attempt to run on an old Android version. Minimum supported version is 16");
		} else if (startServiceCode == ServiceController.NO_USER) {
			tracer.trace("No Email. NOT starting service.");
		} else if (startServiceCode == ServiceController.PLAY_SERVICES_UNAVAILABLE) {
			tracer.traceProductionDebugLog("Failed to enable collector service: Google Place Services not available");
		} else if (startServiceCode == ServiceController.LOCATION_PERMISSION_MISSING
				|| startServiceCode == ServiceController.BACKGROUND_LOCATION_PERMISSION_MISSING) {
			// A required permission is not granted
			if (forceRestart) {
				tracer.trace("Permission with code " + startServiceCode + " was rejected. NOT starting service.");
				// Broadcast that the permission was revoked
				quinoaContext.getContext().sendBroadcast(quinoaContext.createIntent(PermissionRevokedReceiver.class));
			} else {
				tracer.traceProductionDebugLog("Permission with code " + startServiceCode + " is not granted. NOT starting service.");
			}
		}
	}

	private void startVisitDetector(boolean forceRestart) {
		VisitDetectorController visitDetectorController = createVisitDetectorController();
		visitDetectorController.startVisitDetector(loadConfig(), forceRestart);
	}

	private void startContinuousEventsDataCollection(boolean forceRestart) {
		Intent continuousServiceIntent = quinoaContext.createIntent(ContinuousEventsService.class);
		// The null check only guards setAction; startService still receives the intent exactly as
		// createIntent returned it.
		if (forceRestart && continuousServiceIntent != null) {
			continuousServiceIntent.setAction(ContinuousEventsService.ACTION_FORCE_RESTART);
		}

		quinoaContext.startService(continuousServiceIntent);
	}

	private void logLowMemoryEvent(SensorEventType eventType, Map<String, String> values) {
		// A new VisitDetector is built for each event. The caller's map is filled in place:
		// max_memory is the heap limit in bytes from Runtime, and memory_class is the per-app
		// memory class in megabytes from ActivityManager.
		VisitDetector visitDetector = buildVisitDetector();
		values.put("component", "CollectorService");
		values.put("max_memory", String.valueOf(Runtime.getRuntime().maxMemory()));
		values.put("memory_class", String.valueOf(((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getMemoryClass()));
		visitDetector.logEvent(new GenericEventItem(new Date(), eventType, values), false);
	}

	@VisibleForTesting
	VisitDetectorController createVisitDetectorController() {
		VisitDetector visitDetector = buildVisitDetector();
		return new VisitDetectorController(visitDetector);
	}

	@VisibleForTesting
	VisitDetector buildVisitDetector() {
		return VisitDetectorBuilder.build(quinoaContext);
	}

	@VisibleForTesting
	@Nullable
	SensorConfigSettings loadConfig() {
		ConfigFileReader reader = new ConfigFileReader();
		ConfigSettingsStatusResult result = reader.loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
		// When the file cannot be loaded and the reader returns null, the visit detector receives
		// a null config.
		return result != null ? result.getSensorConfigSettings() : null;
	}

	@VisibleForTesting
	UserDataManager getUserDataManager() {
		return new UserDataManager(quinoaContext);
	}

	@VisibleForTesting
	ServiceController createServiceController(UserDataManager udm) {
		DeviceServices deviceServices = new DeviceServices(quinoaContext);
		PermissionChecker permissionChecker = new PermissionChecker(new PermissionUtils(), false);
		return new ServiceController(quinoaContext, udm, deviceServices, permissionChecker);
	}

	@VisibleForTesting
	protected PeriodicServiceScheduler createPeriodicServiceScheduler() {
		AlarmManager alarmManager = quinoaContext.getAlarmManager();
		GcmNetworkManager gcmNetworkManager = quinoaContext.getGcmNetworkManager();
		ConfigFileReader configFileReader = new ConfigFileReader();
		ConfigLoader configLoader = new ConfigLoader(quinoaContext, configFileReader);
		TimeHelper timeHelper = new TimeHelper();
		ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(quinoaContext, timeHelper);

		// The scheduler gets AlarmManager and GcmNetworkManager from the QuinoaContext, plus a
		// ConfigLoader that reads through ConfigFileReader and a ScheduledServiceManager that uses
		// TimeHelper.
		return new PeriodicServiceScheduler(quinoaContext, alarmManager, gcmNetworkManager,configLoader, scheduledServiceManager);
	}
}
