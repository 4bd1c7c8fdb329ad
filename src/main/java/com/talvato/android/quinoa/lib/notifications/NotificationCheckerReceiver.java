/*
 * Runs the notification check when its broadcast arrives, either sending the stored notification
 * for the first time or re-sending it as a refresh, chosen by whether the intent action is
 * ACTION_REFRESH. Both paths load the notification, stop if it fails validation or the SDK
 * disallows survey notifications, and then compare the current time with the restricted hour
 * window read from NOTIFICATION config. Inside the window the work is postponed; otherwise the
 * notification is sent, refreshing is started or continued, and an event is logged for upload.
 * Only the first-time path records the last execution time, stored under TAG.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.util.Calendar;

public class NotificationCheckerReceiver extends BaseNotificationReceiver {

    /**
     * Key under which the scheduled service manager saves this checker's last execution time.
     */
    public static final String TAG = "NotificationCheckerReceiver";
    /**
     * Intents with this action take the refresh path; any other action, including none, takes the
     * first-time path.
     */
    static final String ACTION_REFRESH = "com.talvato.android.quinoa.lib.intent.action.REFRESH_NOTIFICATION";
    private static final Tracer TRACER = new Tracer(TAG);

    public NotificationCheckerReceiver() {
        super(NotificationCheckerReceiver.class.getSimpleName());
    }

    @Override
    public void receiveAsync(Context context, @NonNull Intent intent) {
        boolean isRefreshing = ACTION_REFRESH.equals(intent.getAction());
        TRACER.trace((isRefreshing ? "Refreshing" : "Checking for") + " notification");
        QuinoaContext quinoaContext = getQuinoaContext(context);
        if (isRefreshing) {
            processNotificationRefreshing(quinoaContext);
        } else {
            processRegularNotificationSending(quinoaContext);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    void processRegularNotificationSending(QuinoaContext quinoaContext) {
        // This one TimeHelper instance goes to the scheduled service manager and is later used for
        // the window check and the refresher controller.
        TimeHelper timeHelper = getTimeHelper();
        ScheduledServiceManager scheduledServiceManager = getScheduledServiceManager(quinoaContext, timeHelper);
        QuinoaNotificationManager quinoaNotificationManager = getQuinoaNotificationManager(quinoaContext);
        QuinoaNotification notification = quinoaNotificationManager.loadNotification();
        QuinoaNotificationValidator notificationValidator = getQuinoaNotificationValidator();
        if (!notificationValidator.isValid(notification)) {
            TRACER.trace("No valid notification found. Skipping execution...");
            // Each early exit still records the execution time under TAG, so a skipped check is
            // stored the same way as one that sent a notification.
            scheduledServiceManager.saveLastExecutionTime(NotificationCheckerReceiver.TAG);
            return;
        }
        SdkManager sdkManager = getSdkManager(quinoaContext);
        if (!sdkManager.canShowSurveyNotifications()) {
            TRACER.trace("Showing survey notifications is disabled. Skipping execution...");
            scheduledServiceManager.saveLastExecutionTime(NotificationCheckerReceiver.TAG);
            return;
        }
        ConfigLoader configLoader = getConfigLoader(quinoaContext);
        Calendar now = Calendar.getInstance();
        // A missing config value yields -1, which is passed to isWithinRestrictedTimeWindow
        // unchanged.
        int startTime = getRestrictedTimeHour(configLoader, "restrictedStartTimeHour");
        int endTime = getRestrictedTimeHour(configLoader, "restrictedEndTimeHour");
        if (timeHelper.isWithinRestrictedTimeWindow(now, startTime, endTime)) {
            TRACER.trace("Rescheduling notification showing because current time is within restricted time window...");
            // This branch saves no last execution time; the checker is rescheduled through
            // updateNotificationChecker instead.
            PeriodicServiceScheduler periodicServiceScheduler =
                    getPeriodicServiceScheduler(quinoaContext, configLoader, scheduledServiceManager);
            periodicServiceScheduler.updateNotificationChecker(null);
        } else {
            TRACER.trace("Sending notification");
            NotificationSender notificationSender = getNotificationSender(quinoaContext, configLoader);
            // The send happens before refreshing starts and before the sent broadcast and event,
            // so listeners only hear about a notification after send returns.
            notificationSender.send(notification);
            NotificationRefresherController notificationRefresherController =
                    getNotificationRefresherController(quinoaContext, configLoader, timeHelper);
            notificationRefresherController.attemptToStartRefreshing();
            notifyClients(quinoaContext.getContext(), "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_SENT");
            // 1: notification shown
            saveAndLogEventAction(quinoaContext, notification.getId(), 1);
            // The execution time is saved last, after the event has been handed to the upload
            // queue.
            scheduledServiceManager.saveLastExecutionTime(NotificationCheckerReceiver.TAG);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    void processNotificationRefreshing(QuinoaContext quinoaContext) {
        QuinoaNotificationManager quinoaNotificationManager = getQuinoaNotificationManager(quinoaContext);
        QuinoaNotification notification = quinoaNotificationManager.loadNotification();
        QuinoaNotificationValidator notificationValidator = getQuinoaNotificationValidator();
        if (!notificationValidator.isValid(notification)) {
            TRACER.trace("No valid notification found. Skipping execution...");
            return;
        }
        SdkManager sdkManager = getSdkManager(quinoaContext);
        if (!sdkManager.canShowSurveyNotifications()) {
            TRACER.trace("Refreshing survey notifications is disabled. Skipping execution...");
            return;
        }
        TimeHelper timeHelper = getTimeHelper();
        ConfigLoader configLoader = getConfigLoader(quinoaContext);
        // The controller is built before the window check because both branches use it.
        NotificationRefresherController notificationRefresherController =
                getNotificationRefresherController(quinoaContext, configLoader, timeHelper);
        Calendar now = Calendar.getInstance();
        int startTime = getRestrictedTimeHour(configLoader, "restrictedStartTimeHour");
        int endTime = getRestrictedTimeHour(configLoader, "restrictedEndTimeHour");
        if (timeHelper.isWithinRestrictedTimeWindow(now, startTime, endTime)) {
            TRACER.trace("Rescheduling notification refreshing because current time is within restricted time window...");
            ScheduledServiceManager scheduledServiceManager = getScheduledServiceManager(quinoaContext, timeHelper);
            // Computes the next allowed fire time under the refresher's key with a zero offset and
            // the same start and end hours, then has the controller schedule the refresh for that
            // moment.
            long scheduledTimeForNextRefreshing = scheduledServiceManager.computeFirstFireTimeInMillis(
                    "NotificationRefresherController", 0L, startTime, endTime);
            notificationRefresherController.scheduleRefreshingAtTime(scheduledTimeForNextRefreshing);
        } else {
            TRACER.trace("Sending notification");
            NotificationSender notificationSender = getNotificationSender(quinoaContext, configLoader);
            notificationSender.send(notification);
            // Unlike the first-time path, this continues rather than starts refreshing and sends
            // no NOTIFICATION_SENT broadcast.
            notificationRefresherController.attemptToContinueRefreshing();
            // 4: notification refreshed
            saveAndLogEventAction(quinoaContext, notification.getId(), 4);
        }
    }

    /**
     * Reads an hour from the NOTIFICATION general config by tag name, giving the loader -1 as the
     * default.
     */
    private int getRestrictedTimeHour(ConfigLoader configLoader, String tagName) {
        return configLoader.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, tagName, -1);
    }

    /**
     * Each factory below returns a new instance per call, so every broadcast builds its
     * collaborators fresh and tests can override any of them.
     */
    @VisibleForTesting
    QuinoaContext getQuinoaContext(Context context) {
        return new QuinoaContext(context);
    }

    @VisibleForTesting
    ScheduledServiceManager getScheduledServiceManager(QuinoaContext quinoaContext, TimeHelper timeHelper) {
        return new ScheduledServiceManager(quinoaContext, timeHelper);
    }

    @VisibleForTesting
    SdkManager getSdkManager(QuinoaContext quinoaContext) {
        return new SdkManager(quinoaContext);
    }

    @VisibleForTesting
    QuinoaNotificationManager getQuinoaNotificationManager(QuinoaContext quinoaContext) {
        return new QuinoaNotificationManager(quinoaContext);
    }

    @VisibleForTesting
    QuinoaNotificationValidator getQuinoaNotificationValidator() {
        return new QuinoaNotificationValidator();
    }

    @VisibleForTesting
    ConfigLoader getConfigLoader(QuinoaContext quinoaContext) {
        ConfigFileReader configFileReader = new ConfigFileReader();
        return new ConfigLoader(quinoaContext, configFileReader);
    }

    @VisibleForTesting
    PeriodicServiceScheduler getPeriodicServiceScheduler(QuinoaContext quinoaContext, ConfigLoader configLoader,
                                                         ScheduledServiceManager scheduledServiceManager) {
        // The alarm and GCM network managers are taken from the context rather than created here.
        AlarmManager alarmManager = quinoaContext.getAlarmManager();
        GcmNetworkManager gcmNetworkManager = quinoaContext.getGcmNetworkManager();
        return new PeriodicServiceScheduler(quinoaContext, alarmManager, gcmNetworkManager, configLoader,
                scheduledServiceManager);
    }

    @VisibleForTesting
    NotificationSender getNotificationSender(QuinoaContext quinoaContext, ConfigLoader configLoader) {
        return new NotificationSender(quinoaContext, configLoader);
    }

    @VisibleForTesting
    NotificationRefresherController getNotificationRefresherController(QuinoaContext quinoaContext,
                                                                       ConfigLoader configLoader, TimeHelper timeHelper) {
        return new NotificationRefresherController(quinoaContext, configLoader, timeHelper);
    }
}
