package com.talvato.android.quinoa.lib.visit;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.gcm.OneoffTask;
import com.talvato.android.quinoa.lib.BaseService;
import com.talvato.android.quinoa.lib.ContinuousEventsService;
import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.GenericEventItemSource;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.ParentEventType;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigType;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventDataFile;
import com.talvato.android.quinoa.lib.events.EventDataFileKeeper;
import com.talvato.android.quinoa.lib.events.EventDataFileRecorder;
import com.talvato.android.quinoa.lib.events.EventDataRecorder;
import com.talvato.android.quinoa.lib.events.EventDataRecorderAsync;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemCsvWriter;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.helpers.AlarmManagerCompat;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitDetails;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.region.RegionChecker;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visit.sensorpulling.AlarmSensorPullingController;
import com.talvato.android.quinoa.lib.visit.sensorpulling.HandlerSensorPullingController;
import com.talvato.android.quinoa.lib.visit.sensorpulling.MainSensorPullingController;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingController;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingIntentHelper;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingManager;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Handles a detected visit: screens its location, records it, and starts timed sensor pulling.
 * Stop intents end pulling sensor by sensor, and once none remain the recorders are flushed and
 * annotation is triggered.
 */
public class VisitToTimedPullerService extends BaseService {

    /**
     * Shared by the whole process: set by buildEventRecorders for each started visit, and flushed
     * and set back to null by cleanup. They are null between visits, so every reader outside the
     * start path checks them first.
     */
    public static volatile EventDataRecorder regularEventDataRecorder = null;
    public static volatile EventDataRecorder highFrequencyEventDataRecorder = null;

    private SensorPullingIntentHelper sensorPullingIntentHelper;
    private SensorPullingManager sensorPullingManager;
    private boolean isLastVisitFake;

    public static final String ACTION_STOP_SENSOR_PULLING = "com.talvato.quinoa.action.STOP_SENSOR_PULLING";
    public static final String EXTRA_SENSORS_TO_STOP = "extra_sensors_to_stop";

    @Override
    protected void create() {
        sensorPullingIntentHelper = getSensorPullingIntentHelper();
        // The intent helper is built first, because the pulling controller uses it and
        // startCommand needs it to recognise stop intents.
        sensorPullingManager = getSensorPullingManager(
                getConfigLoader(quinoaContext, getConfigFileReader()),
                getSensorPullingController(quinoaContext, getTimeHelper(), getAlarmManagerCompat(quinoaContext.getAlarmManager()), sensorPullingIntentHelper));
    }

    @Override
    protected void startCommand(Intent intent, int flags, int startId) {
        // Stop intents are recognised before any visit is read. They carry only the set of sensors
        // to stop.
        if (sensorPullingIntentHelper.isStopPullingIntent(intent)) {
            Set<SensorComponentType> sensorsToStop = sensorPullingIntentHelper.getSensorsToStopFromIntent(intent);
            tracer.trace("Received STOP_SENSOR_PULLING action for sensors: " + sensorsToStop);
            sensorPullingManager.stopSensors(quinoaContext, sensorsToStop);
            // Annotation starts only after the last pulling sensor has stopped. Cleanup runs
            // first, so buffered events are flushed before the annotator is started or scheduled.
            if (!sensorPullingManager.isInProgress()) {
                tracer.trace("Sensor pulling is over. Triggering event annotation...");
                cleanup(quinoaContext);
                triggerEventAnnotating(quinoaContext);
                stopSelf();
            }
        } else {
            // A null intent or a missing "visit" extra both end up as a null visit below.
            final Visit visit = intent != null && intent.hasExtra("visit")
                    ? intent.getParcelableExtra("visit")
                    : null;

            if (visit == null) {
                tracer.traceError(new RuntimeException("Received null visit"));
                stopSelf();
            } else {
                if (visit.hasLocationData()) {
                    VisitUtils visitUtils = getVisitUtils();
                    RegionChecker regionChecker = getRegionChecker();
                    BadAreaLocationValidator badAreaLocationValidator =
                            getBadAreaLocationValidator(visitUtils, regionChecker);

                    // A BAD_AREA result returns before cleanup, so a pulling already running for
                    // an earlier visit keeps going. Visits without location data skip this check
                    // entirely.
                    if (badAreaLocationValidator.validate(visit.getLocation(), null) ==
                            VisitLocationStatus.BAD_AREA) {
                        tracer.traceWarning("Visit not in North America. BLOCKING.");
                        stopSelf();
                        return;
                    }
                }

                // A new visit replaces any pulling still running. Its sensors are stopped and its
                // recorders are flushed before new ones are built, but no annotation is triggered
                // for the interrupted visit.
                if (sensorPullingManager.isInProgress()) {
                    tracer.trace("Another visit sensor pulling is in progress. Stopping...");
                    cleanup(quinoaContext);
                }

                boolean sensorsStarted = tryToStartSensors(quinoaContext, visit);
                // This is set after the start attempt and read later by triggerEventAnnotating,
                // when the stop intent arrives. A newer visit overwrites it.
                isLastVisitFake = visit.getVisitType() == VisitType.FAKE;

                if (isLastVisitFake) {
                    // Fake visits force tracing on and show the verification notification, whether
                    // or not the sensors started.
                    Tracer.setEnabled(true);

                    DataCollectionVerification dataCollectionVerification = getDataCollectionVerification(quinoaContext);
                    dataCollectionVerification.showNotification(sensorsStarted ? "Pulling sensors..."
                            : "Failed to start sensors", sensorsStarted);
                }

                // The visit may already have been recorded at this point. stopSelf leads to
                // destroy, whose cleanup flushes those recorders, but no annotation is triggered
                // on this path.
                if (!sensorsStarted) {
                    tracer.trace("Failed to start sensors. Stopping service...");
                    stopSelf();
                }
            }
        }
    }

    @Override
    protected void destroyService() {
        cleanup(quinoaContext);
    }

    @Override
    protected void lowMemory() {
        // A fresh mutable map is passed because logLowMemoryEvent adds its own entries to it.
        logLowMemoryEvent(SensorEventType.LOW_MEMORY, new HashMap<String, String>());
    }

    @Override
    protected void trimMemory(int level) {
        final Map<String, String> values = new HashMap<>();
        values.put("memory_level", String.valueOf(level));
        logLowMemoryEvent(SensorEventType.TRIM_MEMORY, values);
    }

    /**
     * Returns true only when the status is COLLECT and sensors were started. A missing config or
     * an empty user id returns false before anything is recorded. Every other status still records
     * the visit and a skip event.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean tryToStartSensors(QuinoaContext quinoaContext, Visit visit) {
        tracer.trace("Starting Sensor Pulling");

        boolean result = false;
        ConfigFileReader configFileReader = getConfigFileReader();
        SensorConfigSettings sensorConfigSettings = getSensorConfigSettings(quinoaContext, configFileReader);

        if (sensorConfigSettings != null) {
            UserDataManager userDataManager = getUserDataManager(quinoaContext);
            AppContext appContext = buildAppContext(quinoaContext, userDataManager, sensorConfigSettings.getConfigId(), visit);
            if (appContext != null) {
                PersonalizedPlacesManager personalizedPlacesManager = getPersonalizedPlacesManager(quinoaContext);
                LocationForPersonalizedPlaceChecker locationChecker = getLocationForPersonalizedPlaceChecker();
                ConfigLoader configLoader = getConfigLoader(quinoaContext, configFileReader);
                Random random = getRandom();
                DataCollectionManager dataCollectionManager = getDataCollectionManager(personalizedPlacesManager, locationChecker, configLoader, random);
                // The continuous events service is started or stopped on its own status,
                // independent of whether visit sensors are collected.
                processContinuousEventsDataCollection(quinoaContext, dataCollectionManager.shouldCollectData(visit, DataCollectionConfigType.CONTINUOUS_DATA));
                DataCollectionStatus dataCollectionStatus = dataCollectionManager.shouldCollectData(visit, DataCollectionConfigType.VISIT_SENSOR_DATA);
                // With SKIP_ON_DEPARTURE the regular events go to a REGULAR file instead of a
                // TO_BE_ANNOTATED one.
                boolean shouldNotAnnotateVisit =
                        dataCollectionStatus == DataCollectionStatus.SKIP_ON_DEPARTURE;
                // This must run before recordVisit and the skip records below, because those write
                // through regularEventDataRecorder without checking it for null.
                buildEventRecorders(quinoaContext, visit, shouldNotAnnotateVisit);

                EventItemSource eventItemSource = getGenericItemSource(
                        appContext, "VisitDetector");
                // The visit is recorded for every collection status, including skipped ones.
                recordVisit(quinoaContext, visit, eventItemSource);

                if (dataCollectionStatus == DataCollectionStatus.COLLECT) {
                    sensorPullingManager.startSensors(quinoaContext, appContext,
                        sensorConfigSettings, regularEventDataRecorder, highFrequencyEventDataRecorder,
                            visit.getVisitType());
                    result = true;
                } else {
                    if (dataCollectionStatus == DataCollectionStatus.SKIP_ON_DEPARTURE) {
                        recordSkipDepartureDataCollectionEvent(eventItemSource, appContext);
                    } else {
                        recordSkipDataCollectionEvent(eventItemSource, appContext,
                                dataCollectionStatus);
                    }
                    tracer.trace("Skip visit sensor data collection with status: " + dataCollectionStatus);
                }
            } else {
                tracer.traceWarning("Failed to build AppContext");
            }
        } else {
            tracer.traceWarning("Failed to load config settings");
        }
        return result;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void cleanup(QuinoaContext quinoaContext) {
        tracer.trace("Clean up");
        // Sensors are stopped first, so they stop feeding the recorders before these are flushed
        // and dropped.
        sensorPullingManager.stop(quinoaContext);

        // The null checks let cleanup run twice in a row. The stop path calls it directly, and
        // then again through destroy after stopSelf.
        if (regularEventDataRecorder != null) {
            regularEventDataRecorder.flush();
            regularEventDataRecorder = null;
        }

        if (highFrequencyEventDataRecorder != null) {
            highFrequencyEventDataRecorder.flush();
            highFrequencyEventDataRecorder = null;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void saveVisitToStorage(VisitEventItem visitEventItem, Double latitude, Double longitude) {
        final EventIdGenerator eventIdGenerator = getEventIdGenerator();
        final String eventId = eventIdGenerator.generate();
        final int event = visitEventItem.getEventType().getValue();
        final long eventDate = visitEventItem.getEventTime().getTime();
        final TimeHelper timeHelper = getTimeHelper();
        // Offset in seconds, for example UTC-5 gives -18000.
        final long gmtOffset = timeHelper.getGmtOffsetInSeconds();
        final Map<String, String> values = visitEventItem.getValues();
        // Keys absent from the values map become null fields. The last two fields are always empty
        // strings here.
        final VisitDetails visitDetails = new VisitDetails(
                latitude,
                longitude,
                values.get("accuracy"),
                values.get("type"),
                values.get("arrival"),
                values.get("departure"),
                values.get("correlation_id"),
                values.get("detect_type"),
                "",
                "");

        final VisitEvent visitEvent =
                new VisitEvent(eventId, event, eventDate, gmtOffset, visitDetails);

        final VisitEventsManager eventsManager = getVisitEventsManager();
        eventsManager.addVisitEvent(visitEvent);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void logLowMemoryEvent(SensorEventType sensorEventType, Map<String, String> values) {
        // Any exception is traced and swallowed, since this runs from memory callbacks. Nothing is
        // logged unless a visit's recorder currently exists.
        try {
            if (regularEventDataRecorder != null) {
                QuinoaContext quinoaContext = getQuinoaContext();
                ConfigFileReader configFileReader = getConfigFileReader();
                ConfigLoader configLoader = getConfigLoader(quinoaContext, configFileReader);
                Visit visit = new Visit(-1, 0d, 0d, 0f, null, 0, 0, 0, "", "", null);
                UserDataManager userDataManager = getUserDataManager(quinoaContext);
                AppContext appContext = buildAppContext(
                        quinoaContext, userDataManager, configLoader.getConfigId(), visit);

                values.put("component", "VisitToTimedPullerService");
                // maxMemory is in bytes, while getMemoryClass is in megabytes.
                values.put("max_memory", String.valueOf(Runtime.getRuntime().maxMemory()));
                values.put("memory_class",
                        String.valueOf(((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()));

                EventItemSource eventItemSource = getGenericItemSource(appContext, "VisitToTimedPullerService");
                regularEventDataRecorder.onEventOccured(eventItemSource, new GenericEventItem(new Date(), sensorEventType, values));
            }
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    Visit getObfuscatedVisit(final Visit visit, final ObfuscatedLocation obfuscatedLocation,
                             final VisitWifiInfo obfuscatedWifiInfo) {
        // Arrival visits are rebuilt without a departure date. Every other type reads
        // getDepartureDate, so it must be non-null for them, as must the arrival and event dates
        // for all types.
        return visit.getVisitType().equals(VisitType.ARRIVAL) ?
                new Visit(
                        visit.getId(),
                        obfuscatedLocation.getLatitude(),
                        obfuscatedLocation.getLongitude(),
                        visit.getAccuracy(),
                        obfuscatedWifiInfo,
                        visit.getArrivalDate().getTime(),
                        visit.getEventDate().getTime(),
                        visit.getCorrelationId(),
                        visit.getParentCorrelationId(),
                        visit.getDetectType()
                )
                :
                new Visit(
                        visit.getId(),
                        obfuscatedLocation.getLatitude(),
                        obfuscatedLocation.getLongitude(),
                        visit.getAccuracy(),
                        obfuscatedWifiInfo,
                        visit.getArrivalDate().getTime(),
                        visit.getDepartureDate().getTime(),
                        visit.getEventDate().getTime(),
                        visit.getCorrelationId(),
                        visit.getParentCorrelationId(),
                        visit.getDetectType()
                );
    }

    private void recordVisit(final QuinoaContext quinoaContext, final Visit visit,
                             final EventItemSource eventItemSource) {
        final VisitInfoObfuscator visitInfoObfuscator = getObfuscator(quinoaContext);
        final ObfuscatedLocation obfuscatedLocation =
                visitInfoObfuscator.obfuscateVisitLocation(visit);
        final VisitWifiInfo obfuscatedVisitWifiInfo = visitInfoObfuscator
                .obfuscateVisitWifiInfo(visit.getWifiInfo(), obfuscatedLocation.isObfuscated());

        final Visit obfuscatedVisit = getObfuscatedVisit(visit, obfuscatedLocation,
                obfuscatedVisitWifiInfo);

        final VisitEventItem visitEventItem = new VisitEventItem(obfuscatedVisit,
                obfuscatedLocation.isObfuscated());
        regularEventDataRecorder.onEventOccured(eventItemSource, visitEventItem);

        final VisitDetectorConfigurator visitDetectorConfigurator =
                getVisitDetectorConfigurator(quinoaContext);
        visitDetectorConfigurator.saveLastVisitObfuscated(obfuscatedLocation.isObfuscated());

        saveVisitToStorage(visitEventItem, visit.getLatitude(), visit.getLongitude());
    }

    private void recordSkipDepartureDataCollectionEvent(final EventItemSource eventItemSource,
                                                        final AppContext appContext) {
        regularEventDataRecorder.onEventOccured(eventItemSource,
                new GenericEventItem(new Date(),
                        SensorEventType.SKIP_DEPARTURE_DATA_COLLECTION,
                        appContext.getCorrelationId(),
                        appContext.getParentCorrelationId(),
                        appContext.getVisitId()));
    }

    private void recordSkipDataCollectionEvent(final EventItemSource eventItemSource, final AppContext appContext,
                                               final DataCollectionStatus status) {
        final Map<String, String> values = new HashMap<>();
        values.put("reason", status.getDescription());
        regularEventDataRecorder.onEventOccured(eventItemSource,
                new GenericEventItem(
                        new Date(),
                        SensorEventType.SKIP_DATA_COLLECTION,
                        appContext.getCorrelationId(),
                        appContext.getParentCorrelationId(),
                        appContext.getVisitId(),
                        values));
    }

    // Starts or stops the continuous events service depending on the collection status
    private void processContinuousEventsDataCollection(QuinoaContext quinoaContext, DataCollectionStatus dataCollectionStatus) {
        final Intent intent = quinoaContext.createIntent(ContinuousEventsService.class);
        // Only COLLECT starts the service. Every other status sends STOP.
        intent.setAction(dataCollectionStatus == DataCollectionStatus.COLLECT
                ? ContinuousEventsService.ACTION_START
                : ContinuousEventsService.ACTION_STOP);
        quinoaContext.startService(intent);
    }

    /**
     * Fake visits are annotated at once, with a verification notification. Real visits go through
     * a one-off task scheduled with the GCM network manager.
     */
    private void triggerEventAnnotating(final QuinoaContext quinoaContext) {
        if (isLastVisitFake) {
            triggerInstantEventAnnotating(quinoaContext);
        } else {
            scheduleEventAnnotatingOneoffTask(quinoaContext);
        }
    }

    private void triggerInstantEventAnnotating(QuinoaContext quinoaContext) {
        Intent intent = quinoaContext.createIntent(VisitAnnotatorService.class);
        intent.setAction("action_instant_run");
        intent.putExtra("data_collection_verification_extra", true);
        quinoaContext.startService(intent);

        DataCollectionVerification dataCollectionVerification = getDataCollectionVerification(quinoaContext);
        dataCollectionVerification.showNotification("Annotating event...", true);
    }

    private void scheduleEventAnnotatingOneoffTask(QuinoaContext quinoaContext) {
        OneoffTask oneoffTask = GcmNetworkManagerHelper.buildOneoffTask(
                VisitAnnotatorService.class, "VisitAnnotatorService", 0L, 5L, false);
        quinoaContext.getGcmNetworkManager().schedule(oneoffTask);
    }

    @VisibleForTesting
    AlarmManagerCompat getAlarmManagerCompat(AlarmManager alarmManager) {
        return new AlarmManagerCompat(alarmManager);
    }

    @VisibleForTesting
    SensorPullingIntentHelper getSensorPullingIntentHelper() {
        return new SensorPullingIntentHelper();
    }

    @VisibleForTesting
    SensorPullingController getSensorPullingController(QuinoaContext quinoaContext, TimeHelper timeHelper, AlarmManagerCompat alarmManagerCompat, SensorPullingIntentHelper sensorPullingIntentHelper) {
        return new MainSensorPullingController(
                new AlarmSensorPullingController(quinoaContext, alarmManagerCompat, timeHelper, sensorPullingIntentHelper),
                new HandlerSensorPullingController(quinoaContext, timeHelper, sensorPullingIntentHelper));
    }

    @VisibleForTesting
    SensorPullingManager getSensorPullingManager(ConfigLoader configLoader, SensorPullingController sensorPullingController) {
        return new SensorPullingManager(new BuilderFactory(), configLoader, sensorPullingController);
    }

    @VisibleForTesting
    VisitUtils getVisitUtils() {
        return new VisitUtils(new ConfigFileReader());
    }

    @VisibleForTesting
    RegionChecker getRegionChecker() {
        return new RegionChecker();
    }

    @VisibleForTesting
    BadAreaLocationValidator getBadAreaLocationValidator(VisitUtils visitUtils, RegionChecker regionChecker) {
        return new BadAreaLocationValidator(quinoaContext, visitUtils, regionChecker);
    }

    @VisibleForTesting
    ConfigFileReader getConfigFileReader() {
        return new ConfigFileReader();
    }

    @Nullable
    @VisibleForTesting
    SensorConfigSettings getSensorConfigSettings(QuinoaContext quinoaContext, ConfigFileReader configFileReader) {
        ConfigSettingsStatusResult configSettingsStatusResult =
                configFileReader.loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
        return configSettingsStatusResult != null ? configSettingsStatusResult.getSensorConfigSettings() : null;
    }

    @VisibleForTesting
    ConfigLoader getConfigLoader(QuinoaContext quinoaContext, ConfigFileReader configFileReader) {
        return new ConfigLoader(quinoaContext, configFileReader);
    }

    @VisibleForTesting
    UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }

    @VisibleForTesting
    VisitInfoObfuscator getObfuscator(QuinoaContext quinoaContext) {
        return new VisitInfoObfuscator(quinoaContext);
    }

    @VisibleForTesting
    EventItemSource getGenericItemSource(AppContext appContext, String origin) {
        return new GenericEventItemSource(appContext, origin);
    }

    @VisibleForTesting
    EventIdGenerator getEventIdGenerator() {
        return new EventIdGenerator();
    }

    @VisibleForTesting
    TimeHelper getTimeHelper() {
        return new TimeHelper();
    }

    @VisibleForTesting
    VisitEventsManager getVisitEventsManager() {
        return new VisitEventsManager(this.getApplicationContext());
    }

    @VisibleForTesting
    PersonalizedPlacesManager getPersonalizedPlacesManager(QuinoaContext quinoaContext) {
        return new PersonalizedPlacesManager(quinoaContext);
    }

    @VisibleForTesting
    LocationForPersonalizedPlaceChecker getLocationForPersonalizedPlaceChecker() {
        return new LocationForPersonalizedPlaceChecker();
    }

    @VisibleForTesting
    Random getRandom() {
        return new Random();
    }

    @VisibleForTesting
    DataCollectionManager getDataCollectionManager(PersonalizedPlacesManager personalizedPlacesManager,
                                                   LocationForPersonalizedPlaceChecker locationForPersonalizedPlaceChecker,
                                                   ConfigLoader configLoader,
                                                   Random random) {
        return new DataCollectionManager(personalizedPlacesManager,
                locationForPersonalizedPlaceChecker, configLoader, random);
    }

    @VisibleForTesting
    VisitDetectorConfigurator getVisitDetectorConfigurator(QuinoaContext quinoaContext) {
        return new VisitDetectorConfigurator(quinoaContext, GlobalGson.INSTANCE);
    }

    @VisibleForTesting
    DataCollectionVerification getDataCollectionVerification(QuinoaContext quinoaContext) {
        return new DataCollectionVerification(quinoaContext);
    }

    @VisibleForTesting
    boolean isLastVisitFake() {
        return isLastVisitFake;
    }

    @VisibleForTesting
    void setLastVisitFake(boolean isFakeVisit) {
        isLastVisitFake = isFakeVisit;
    }

    private void buildEventRecorders(QuinoaContext quinoaContext, Visit visit, boolean shouldNotAnnotateVisit) {
        final EventItemJsonWriter eventItemJsonWriter = getEventItemJsonWriter();
        // One file-utils instance, with its own JSON writer, is shared by both recorders. The
        // regular recorder writes through a separate JSON writer.
        final VisitEventFileUtils visitEventFileUtils = getVisitEventFileUtils(eventItemJsonWriter);
        regularEventDataRecorder = createRecorder(quinoaContext, visit, shouldNotAnnotateVisit, visitEventFileUtils);
        highFrequencyEventDataRecorder = createHighFrequencyEventRecorder(quinoaContext, visit, visitEventFileUtils);
    }

    @VisibleForTesting
    VisitEventFileUtils getVisitEventFileUtils(EventItemJsonWriter eventItemJsonWriter) {
        return new VisitEventFileUtils(new FileUtil(), eventItemJsonWriter);
    }

    @VisibleForTesting
    EventItemJsonWriter getEventItemJsonWriter() {
        return new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator());
    }

    @VisibleForTesting
    EventDataRecorder createRecorder(QuinoaContext quinoaContext, Visit visit, boolean shouldNotAnnotateVisit, VisitEventFileUtils visitEventFileUtils) {
        final EventDataDirectory eventDataDirectory =
                new EventDataDirectory(quinoaContext.getEventDirectory(EventType.REGULAR));

        VisitEventsInfoKeeper visitEventsInfoKeeper = new VisitEventsInfoKeeper(quinoaContext, EventType.REGULAR, visitEventFileUtils);
        final EventDataFileKeeper eventDataFileKeeper = new VisitEventDataFileKeeper(visitEventsInfoKeeper,
                visit.getParentCorrelationId(), visit.getId(), visit.getVisitType());
        final EventDataFile eventDataFile = new EventDataFile(
                eventDataDirectory,
                shouldNotAnnotateVisit ? EventFileType.REGULAR : EventFileType.TO_BE_ANNOTATED,
                eventDataFileKeeper,
                3145728,
                3584);
        // Regular events are written as JSON, while high-frequency events are written as CSV.
        final EventDataFileRecorder dataFileRecorder =
                new EventDataFileRecorder(eventDataFile, getEventItemJsonWriter());
        // Writes are asynchronous, which is why cleanup flushes before dropping the recorder.
        return new EventDataRecorderAsync(dataFileRecorder);
    }

    @VisibleForTesting
    EventDataRecorder createHighFrequencyEventRecorder(QuinoaContext quinoaContext, Visit visit, VisitEventFileUtils visitEventFileUtils) {
        final EventDataDirectory highFrequencyEventDataDirectory =
                new EventDataDirectory(quinoaContext.getEventDirectory(EventType.HIGH_FREQUENCY));

        VisitEventsInfoKeeper visitEventsInfoKeeper = new VisitEventsInfoKeeper(quinoaContext, EventType.HIGH_FREQUENCY, visitEventFileUtils);
        final EventDataFileKeeper eventDataFileKeeper = new VisitEventDataFileKeeper(visitEventsInfoKeeper,
                visit.getParentCorrelationId(), visit.getId(), visit.getVisitType());
        final EventDataFile eventDataFile = new EventDataFile(
                highFrequencyEventDataDirectory,
                EventFileType.REGULAR,
                eventDataFileKeeper,
                3145728,
                3584);
        final EventDataFileRecorder dataFileRecorder =
                new EventDataFileRecorder(eventDataFile, new EventItemCsvWriter());
        return new EventDataRecorderAsync(dataFileRecorder);
    }

    @Nullable
    @VisibleForTesting
    AppContext buildAppContext(QuinoaContext quinoaContext, UserDataManager userDataManager, int configId, Visit visit) {
        String appUserId = userDataManager.getUserId();
        // TextUtils.isEmpty covers both null and "". Callers treat a null AppContext as failure to
        // start.
        if (TextUtils.isEmpty(appUserId)) {
            return null;
        }

        return new AppContext.Builder(configId, quinoaContext.getAppId(),
                quinoaContext.getAppVersion(), appUserId,
                ParentEventType.VISIT)
                .setThirdPartyUserId(userDataManager.getThirdPartyUserId())
                .setAdInfo(userDataManager.getAdUserId(), userDataManager.isLimitAdTrackingEnabled())
                .setCorrelationId(visit.getCorrelationId())
                .setParentCorrelationId(visit.getParentCorrelationId())
                .setVisitId(visit.getId())
                .build();
    }
}
