/*
 * Feeds Google Play services activity recognition into the engine. connect creates a PendingIntent
 * for the given service and a new GoogleApiClient, whose connection completes asynchronously.
 * startListener and stopListener first block in waitForConnection, and the connection callbacks
 * end that wait by notifying on the client. startListener then requests updates delivered to that
 * intent, and handleActivityResult reduces each delivered result to one activity type and a
 * confidence level, which it sends to the EventController as a native message. connect must run
 * before startListener, or the listener reports a connection error.
 */
package com.dalnelin.engine.driver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnelin.engine.EngineNative;
import com.dalnelin.engine.Logger;
import com.dalnelin.engine.event.EventController;
import com.dalnelin.engine.event.EventType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import unnamed.ActivityType;
import unnamed.ConfidenceLevel;
import unnamed.DriverError;

public class ActivityDriver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    final String tag = this.getClass().getName();
    private final Context context;
    final EventController eventController;
    /**
     * Replaced on each connect; it is also the monitor that waitForConnection waits on and the
     * connection callbacks notify.
     */
    private GoogleApiClient apiClient = null;
    /**
     * Targets the service given to connect; the same instance goes to requestActivityUpdates and
     * removeActivityUpdates, so the removal matches the registration.
     */
    private PendingIntent pendingIntent = null;
    boolean isRequestingUpdates = false;

    private static final int ACTIVITY_UPDATE_INTERVAL_MS = 30 * 1000; // every 30 seconds
    private static final int ACTIVITY_WAIT_TIMEOUT_MS = 3000; // 3 seconds

    public ActivityDriver(Context context, EventController eventController) {
        this.context = context;
        this.eventController = eventController;
    }

    /**
     * Blocks the caller for up to ACTIVITY_WAIT_TIMEOUT_MS on the client's monitor and then checks
     * isConnected once more. Returns false if connect has not been called yet. onConnected,
     * onConnectionFailed or an interrupt ends the wait early and falls through to that recheck.
     */
    private boolean waitForConnection() {
        boolean connected = false;
        if (apiClient != null) {
            synchronized (apiClient) {
                connected = apiClient.isConnected();
                if (!connected) {
                    try {
                        // wait releases the monitor, which lets onConnected or onConnectionFailed
                        // enter their synchronized blocks and call notifyAll.
                        apiClient.wait(ACTIVITY_WAIT_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                    }
                    // Waking does not mean success, because a failure, a timeout or an interrupt
                    // also ends the wait, so the state is read again.
                    connected = apiClient.isConnected();
                }
            }
        }
        return connected;
    }

    /* package */ int getMostProbableActivity(ActivityRecognitionResult result) {

        // Walks the probable activities in list order. TILTING is skipped, the first other type is
        // taken, and ON_FOOT is kept only until a later non-tilting type replaces it. For example,
        // [TILTING, ON_FOOT, STILL] gives STILL, [ON_FOOT, TILTING] gives WALKING, and an empty
        // list gives UNKNOWN.
        int bestType = DetectedActivity.UNKNOWN;
        for (DetectedActivity activity : result.getProbableActivities()) {
            // tilting activities are ignored
            if (activity.getType() != DetectedActivity.TILTING) {
                bestType = activity.getType();
                // on foot keeps looking for a more specific activity
                if (bestType != DetectedActivity.ON_FOOT) {
                    break;
                }
            }
        }
        // report on foot as walking
        return bestType == DetectedActivity.ON_FOOT ? DetectedActivity.WALKING : bestType;
    }
    
    /* package */ ActivityType toActivityType(int detectedActivityType) {
        // DetectedActivity types without a case here, such as UNKNOWN, TILTING or ON_FOOT, become
        // NO_ACTIVITY.
        ActivityType activityType;
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                activityType = ActivityType.IN_VEHICLE;
                break;
            case DetectedActivity.ON_BICYCLE:
                activityType = ActivityType.ON_BICYCLE;
                break;
            case DetectedActivity.STILL:
                activityType = ActivityType.STATIONARY;
                break;
            case DetectedActivity.WALKING:
                activityType = ActivityType.WALKING;
                break;
            case DetectedActivity.RUNNING:
                activityType = ActivityType.RUNNING;
                break;
            default:
                activityType = ActivityType.NO_ACTIVITY;
                break;
        }
        return activityType;
    }
    
    public void connect(final Class serviceClass) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a repeat call for the same service reuses
        // the matching PendingIntent and updates its extras.
        final Intent intent = new Intent(context, serviceClass);
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A client from an earlier call is disconnected before it is replaced.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The outcome arrives later through onConnected or onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.info(tag, "Google client connection suspended " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.error(tag, "Google client connection failed " + result);
        // Locks the same client monitor that waitForConnection waits on, so a blocked caller wakes
        // now instead of running out its timeout.
        synchronized (apiClient) {
            apiClient.notifyAll();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info(tag, "Google client connected");
        synchronized (apiClient) {
            apiClient.notifyAll();
        }
    }
    
    /* package */ ConfidenceLevel toConfidenceLevel(int confidence) {
        // 75 and above is HIGH, 55 to 74 is MEDIUM, and anything lower is LOW; for example, 60
        // gives MEDIUM.
        if (confidence >= 75) {
            return ConfidenceLevel.HIGH;
        } else if (confidence >= 55) {
            return ConfidenceLevel.MEDIUM;
        }
        return ConfidenceLevel.LOW;
    }

    public void handleActivityResult(final ActivityRecognitionResult result) {
        Logger.info(tag, "received activity result " + result + " isRequestingUpdates " + isRequestingUpdates);
        final long timeMs = result.getTime();
        final int activityType = getMostProbableActivity(result);
        // Confidence is looked up for the reported type, so when ON_FOOT was reported as WALKING,
        // the confidence used is WALKING's.
        final int confidence = result.getActivityConfidence(activityType);
        final long data;
        data = EngineNative.createActivityData(timeMs, toActivityType(activityType), toConfidenceLevel(confidence));
        eventController.sendNativeMessage(EventType.ACTIVITY_UPDATE.getValue(), data);
    }


    public boolean hasActivityPermission() {
        return true;
    }

    public void startListener() {
        if (!hasActivityPermission()) {
            eventController.sendError(DriverError.ACTIVITY_PERMISSION_ERROR, "ActivityRecognition permission error");
        } else if (!waitForConnection()) {
            eventController.sendError(DriverError.ACTIVITY_REQUEST_ERROR, "ActivityRecognition client connection error");
        } else {

            // Updates go to pendingIntent every ACTIVITY_UPDATE_INTERVAL_MS; the outcome of the
            // request goes to ActivityResultCallback, which is given this driver.
            ActivityRecognition.ActivityRecognitionApi
                    .requestActivityUpdates(apiClient, ACTIVITY_UPDATE_INTERVAL_MS, pendingIntent)
                    .setResultCallback(new ActivityResultCallback(this));
        }
    }

    public void stopListener() {
        // Removal is attempted only when the client is connected and isRequestingUpdates is set;
        // otherwise nothing changes.
        if (waitForConnection() && isRequestingUpdates) {
            ActivityRecognition.ActivityRecognitionApi
                    .removeActivityUpdates(apiClient, pendingIntent);
            isRequestingUpdates = false;
        }
    }
}
