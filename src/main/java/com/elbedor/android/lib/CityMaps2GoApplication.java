/*
 * Holds the process-wide Application object and the services attached to it. The constructor
 * stores a static instance so that any code can reach it through get(). onCreate then initialises
 * the map and POI providers, marks the app as just started, registers the analytics event sinks
 * with TrackingManager and starts attribution. A Volley request queue, and the image loader built
 * on it, are created on first use and shared after that. The class also counts the activities that
 * are currently started, and it passes build facts through from ElbedorBuildConfig.
 */
package com.elbedor.android.lib;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.ElbedorImageLoader;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PoiProvider;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.elbedor.android.lib.common.tracking.AdjustListener;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.common.tracking.eventsinks.AdjustEventSink;
import com.elbedor.android.lib.common.tracking.eventsinks.FabricEventSink;
import com.elbedor.android.lib.common.tracking.eventsinks.FacebookEventSink;
import com.elbedor.android.lib.common.tracking.eventsinks.HubEventSink;
import com.elbedor.android.lib.common.tracking.eventsinks.LocalyticsEventSink;
import com.localytics.android.Localytics;

/**
 * onCreate registers this object as its own ActivityLifecycleCallbacks. Only the start and stop
 * callbacks do any work.
 */
public class CityMaps2GoApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static CityMaps2GoApplication instance;

    private RequestQueue requestQueue;
    private ElbedorImageLoader imageLoader;
    private int startedActivities = 0;

    /**
     * Set here, not in onCreate: content providers are created before onCreate and already call get().
     */
    public CityMaps2GoApplication() {
        instance = this;
    }

    /**
     * Returns null until the Application object has been constructed; after that it returns the
     * most recently constructed instance.
     */
    public static CityMaps2GoApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The callbacks are registered first, so activities started afterwards are counted.
        registerActivityLifecycleCallbacks(this);
        MapProvider.init(this);
        PoiProvider.init(this);
        PreferenceHelper.getInstance(this).setAppJustStarted(true);
        // the tracking sinks start here
        Localytics.integrate(this);
        // Each sink is registered under its own mask value. The hub sink takes its mask from
        // TrackingTarget.HUB_ONLY rather than from a literal.
        TrackingManager trackingManager = TrackingManager.getInstance();
        trackingManager.registerEventSink(1L, new LocalyticsEventSink());
        trackingManager.registerEventSink(2L, new FabricEventSink());
        trackingManager.registerEventSink(TrackingManager.TrackingTarget.HUB_ONLY.getMask(), new HubEventSink(this));
        trackingManager.registerEventSink(8L, new FacebookEventSink());
        trackingManager.registerEventSink(16L, new AdjustEventSink());
        // Attribution starts last, in production mode, using the token from the app's resources.
        // AdjustListener receives any attribution changes.
        AdjustConfig adjustConfig = new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setOnAttributionChangedListener(new AdjustListener(this));
        Adjust.onCreate(adjustConfig);
    }

    public String getApplicationId() {
        return ElbedorBuildConfig.getApplicationId();
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * Failing to find the app's own package is treated as impossible and is rethrown as an
     * unchecked exception.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    public int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    /** No licence key for the offline index library is shipped with this build. */
    public String getAlgoliaKey() {
        return null;
    }

    public boolean isGuideApp() {
        return ElbedorBuildConfig.isGuideApp();
    }

    public int getGuideAppMapId() {
        return ElbedorBuildConfig.getGuideBundledMapId();
    }

    public boolean isProApp() {
        return ElbedorBuildConfig.isProApp();
    }

    public boolean hasFactoryShowAds() {
        return ElbedorBuildConfig.hasFactoryShowAds();
    }

    public boolean isFactoryUnlocked() {
        return ElbedorBuildConfig.isFactoryUnlocked();
    }

    /**
     * Upselling is offered exactly when this is not the pro build.
     */
    public boolean isUpsellPossible() {
        return !isProApp();
    }

    /**
     * Returns the number of activities currently between onStart and onStop, not a running total;
     * 0 means none is started.
     */
    public int getAppUsageActivityCount() {
        return startedActivities;
    }

    /**
     * The method is synchronized, so concurrent first calls create only one queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Image and file hosts go to the server of ElbedorHub.SERVER_PROPERTY when it is set.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ElbedorHub.serverUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * The loader is built on getRequestQueue, so image loads and direct requests share one queue.
     * The nested call does not deadlock, because it takes the same monitor, and Java monitors are
     * reentrant.
     */
    public synchronized ElbedorImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ElbedorImageLoader(getRequestQueue());
        }
        return imageLoader;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // This increment is paired with the decrement in onActivityStopped.
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
