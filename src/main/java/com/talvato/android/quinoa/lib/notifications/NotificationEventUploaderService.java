/*
 * Uploads one stored notification event per GCM task run by issuing a GET request to the
 * configured endpoint, with the event's fields as query parameters. runTask rebuilds the event
 * from the task extras written by BaseNotificationReceiver, sends the request, and on a successful
 * HTTP response deletes the locally saved copy; any other outcome reports RESULT_FAILURE. The
 * quinoaContext field is set at the start of runTask and read by the user id, app id and
 * events-manager helpers, so those helpers need runTask to have run first.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NotificationEventUploaderService extends BaseGcmTaskService {

    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_EVENT_ACTION_ID = "extra_event_action_id";
    public static final String EXTRA_EVENT_TIMESTAMP = "extra_event_timestamp";

    /**
     * Null until runTask assigns it; initializeTask leaves it untouched.
     */
    private QuinoaContext quinoaContext;

    @Override
    public int runTask(TaskParams taskParams) {
        int result = GcmNetworkManager.RESULT_SUCCESS;
        quinoaContext = getQuinoaContext();
        Bundle extras = taskParams.getExtras();
        QuinoaNotificationEvent notificationEvent = getNotificationEventFromBundle(extras);
        Response response = executeRequest(notificationEvent);
        // A null response stands for an exception during the request, so it counts as a failure
        // just like a status outside 200 to 299.
        boolean isSuccess = (response != null && response.isSuccessful());
        if (isSuccess) {
            // The saved event is removed only here, so a failed upload leaves it stored.
            getNotificationEventsManager().removeNotificationEvent(notificationEvent);
        }
        if (!isSuccess) {
            result = GcmNetworkManager.RESULT_FAILURE;
        }
        return result;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    Response executeRequest(QuinoaNotificationEvent notificationEvent) {
        HttpUrl httpUrl = buildUrl(notificationEvent);
        tracer.trace("Uploading notification event to url " + httpUrl);
        Response response = null;
        try {
            OkHttpClient client = getOkHttpClient();
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .get()
                    .build();

            response = client.newCall(request).execute();

            tracer.trace("HTTP Code is " + response.code());
            // Reading the body as a string consumes it, so the returned Response is only useful to
            // runTask for its status.
            tracer.trace("Body " + response.body().string());

        } catch (Exception e) {
            getHttpExceptionHandler().handle(tracer, e);
            // Any failure, from building the client to reading the body, goes to the exception
            // handler and becomes a null result.
            response = null;
        }
        return response;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    HttpUrl buildUrl(QuinoaNotificationEvent notificationEvent) {
        HttpUrl httpUrl = HttpUrl.parse(getBaseUrl());
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.addQueryParameter("p", "2");
        urlBuilder.addQueryParameter("ts", String.valueOf(notificationEvent.getEventTimestamp()));
        urlBuilder.addQueryParameter("act", String.valueOf(notificationEvent.getActionId()));
        urlBuilder.addQueryParameter("nid", notificationEvent.getNotificationId());
        return urlBuilder.build();
    }

    private QuinoaNotificationEvent getNotificationEventFromBundle(Bundle extras) {
        String notificationId = extras.getString(EXTRA_NOTIFICATION_ID);
        // Missing keys fall back to Bundle defaults: null for the id and 0 for the action and
        // timestamp.
        int actionId = extras.getInt(EXTRA_EVENT_ACTION_ID);
        long eventTimestamp = extras.getLong(EXTRA_EVENT_TIMESTAMP);
        return new QuinoaNotificationEvent(notificationId, actionId, eventTimestamp);
    }

    @VisibleForTesting
    String getCurrentUserId() {
        UserDataManager dataManager = new UserDataManager(quinoaContext);
        return dataManager.getUserId();
    }

    @VisibleForTesting
    String getAppId() {
        return quinoaContext.getAppId();
    }

    @VisibleForTesting
    String getBaseUrl() {
        return QuinoaSettingsManager.getInstance().getNotificationEventUploadEndpoint();
    }

    @VisibleForTesting
    OkHttpClient getOkHttpClient() {
        // Derives a client from the shared singleton and adds an interceptor built from a context
        // and the current user id, which in turn reads the quinoaContext field.
        return OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new QueryParamsInterceptor(getQuinoaContext(), getCurrentUserId())).build();
    }

    @VisibleForTesting
    QuinoaNotificationEventsManager getNotificationEventsManager() {
        return new QuinoaNotificationEventsManager(quinoaContext);
    }

    @VisibleForTesting
    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
        // no need for this method, since initialization is done in the runTask()
    }
}
