/*
 * Handles the broadcast fired when the user taps a notification: it opens the survey URL from the
 * intent in a viewing activity, with the user and app ids appended, then announces the click,
 * records a click event for upload and stops notification refreshing. The activity is started
 * before the event is logged, so a failure while logging does not keep the page from opening.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigLoader;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

public class ClickNotificationReceiver extends BaseNotificationReceiver {

    private static final Tracer TRACER = new Tracer(ClickNotificationReceiver.class.getSimpleName());

    public ClickNotificationReceiver() {
        super(ClickNotificationReceiver.class.getSimpleName());
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK was added in API level 11, which this annotation declares for the
     * lint check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void receiveAsync(Context context, @NonNull Intent intent) {
        TRACER.trace("Notification clicked");
        QuinoaContext quinoaContext = getQuinoaContext(context);
        String url = intent.getStringExtra("extra_survey_url");
        String urlWithParams = appendParamsToUrl(quinoaContext, url);
        // The joined string is parsed as is; the id values are not encoded before being added to
        // it.
        Intent intentToOpenSite = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWithParams));
        // FLAG_ACTIVITY_NEW_TASK needs to be set since the launch is done outside an activity
        intentToOpenSite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intentToOpenSite);
        notifyClients(context, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CLICKED");
        String notificationId = intent.getStringExtra("extra_notification_id");
        // 2: notification clicked
        saveAndLogEventAction(quinoaContext, notificationId, 2);
        NotificationRefresherController notificationRefresherController = getNotificationRefresherController(quinoaContext);
        notificationRefresherController.stopRefreshing();
    }

    /**
     * Builds the query by plain concatenation and always opens it with a question mark, so the
     * given url is expected to carry no query of its own; for example, url "survey" with user id
     * u1 and app id a9 yields "survey?user_id=u1&app_id=a9&p=2".
     */
    private String appendParamsToUrl(QuinoaContext quinoaContext, String url) {
        UserDataManager userDataManager = getUserDataManager(quinoaContext);
        String userId = userDataManager.getUserId();
        String appId = quinoaContext.getAppId();
        return url + "?user_id=" + userId + "&app_id=" + appId
                + "&" + "p" + "=" + "2";
    }

    @VisibleForTesting
    QuinoaContext getQuinoaContext(Context context) {
        return new QuinoaContext(context);
    }

    @VisibleForTesting
    UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }

    @VisibleForTesting
    NotificationRefresherController getNotificationRefresherController(QuinoaContext quinoaContext) {
        ConfigLoader configLoader = new ConfigLoader(quinoaContext, new ConfigFileReader());
        TimeHelper timeHelper = new TimeHelper();
        return new NotificationRefresherController(quinoaContext, configLoader, timeHelper);
    }
}
