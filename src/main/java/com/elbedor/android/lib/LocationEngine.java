/*
 * Tracks the device position, using the Play Services location client when it is available and
 * otherwise registering directly with the framework location manager for the network, GPS and best
 * fine-accuracy providers. A caller gets the shared instance, sets the status and update
 * listeners, then calls startLocating and later stopLocating. On the Play Services path, updates
 * are requested only in onConnected, after the client connects and only while locating is true.
 * Every incoming location passes through onLocationChanged, which keeps the best one in
 * lastLocation, forwards it to the update listener, sets the fix flag once per start and sends a
 * local broadcast. If the Play Services connection fails, the client is dropped and locating
 * restarts on the framework path.
 */
package com.elbedor.android.lib;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.maprenderergl.entities.GeoPoint;

/**
 * Implements both the framework and the Play Services listener interfaces, so one object receives
 * locations and connection events from whichever path is active.
 */
public class LocationEngine implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    // ================================================================================
    // Static Vars
    // ================================================================================

    // alle Parameter die für LocationUpdate auf dem Network bzw GPS Provider gültig sind (Update intervals)
    public static final int CONF_MS_LOCATIONUPDATECRITERIA = 5000;
    /**
     * The 5000 ms minimum interval and 10 m minimum distance apply to every framework
     * registration; onConnected uses only the interval.
     */
    public static final int CONF_METERS_LOCATIONUPDATECRITERIA = 10;

    /**
     * getRecentLastFix multiplies this by 1000, so 600 s becomes a limit of 600000 ms.
     */
    public static final long CONF_SECS_MAX_LASTFIX_AGE = 600; // 10 minutes in sec

    private static LocationEngine instance = null;

    private LocationManager androidLocationManager = null;

    /**
     * Non-null only while Play Services reported success in init and no connection failure has
     * cleared it since; its presence picks the path taken by startLocating, stopLocating and
     * getRecentLastFix.
     */
    private LocationClient googleLocationClient = null;

    private LocationStatusChangeListener statusChangeListener = null;

    private LocationUpdateListener updateListener = null;
    /**
     * Best location seen so far; onLocationChanged writes it under the object lock, and the
     * framework branch of getRecentLastFix both reads and replaces it.
     */
    private Location lastLocation = null;
    /**
     * Holds what startLocating returned and gates the update request in onConnected; fix becomes
     * true on the first location after each startLocating, which resets it.
     */
    private boolean locating = false;
    private boolean fix = false;

    private Context applicationContext = null;

    /**
     * Creates the shared instance on the first call; later calls ignore their context. The public
     * constructor still allows separate instances.
     */
    public static LocationEngine getInstance(Context context) {
        if (instance == null) {
            instance = new LocationEngine(context);
        }
        return instance;
    }

    public LocationEngine(Context context) {
        init(context);
    }

    public void setLocationStatusChangeListener(LocationStatusChangeListener locationStatusChangeListener) {
        this.statusChangeListener = locationStatusChangeListener;
    }

    public void setLocationUpdateListener(LocationUpdateListener listener) {
        this.updateListener = listener;
    }

    public boolean hasFix() {
        return fix;
    }

    public boolean isLocating() {
        return locating;
    }

    public void init(Context context) {
        Logger.v("LocationEngine.initializeOrRefresh");
        // The application context is stored only on the first init and is used later for the
        // location service and the broadcast manager.
        if (applicationContext == null)
            applicationContext = context.getApplicationContext();

        // use the Google location client only when Play Services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            googleLocationClient = new LocationClient(context, this, this);
        }
        androidLocationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return true if locationListening has been started
     */
    public boolean startLocating() {
        Logger.v("LocationEngine.startLocating");
        boolean canStartLocating = false;

        fix = false;

        // If neither GPS nor network is enabled, nothing is registered and the method returns
        // false.
        if (androidLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || androidLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (googleLocationClient != null) {
                // connect only starts the connection; updates are requested in onConnected, which
                // reads locating, and locating is set to true below.
                googleLocationClient.connect();
                canStartLocating = true;
            } else {
                LocationProvider networkprovider = androidLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);

                // register also for GPS provider
                LocationProvider gpsprovider = androidLocationManager.getProvider(LocationManager.GPS_PROVIDER);

                if (networkprovider != null)
                    androidLocationManager.requestLocationUpdates(networkprovider.getName(), CONF_MS_LOCATIONUPDATECRITERIA, CONF_METERS_LOCATIONUPDATECRITERIA, this);

                if (gpsprovider != null)
                    androidLocationManager.requestLocationUpdates(gpsprovider.getName(), CONF_MS_LOCATIONUPDATECRITERIA, CONF_METERS_LOCATIONUPDATECRITERIA, this);

                // also register for the best enabled provider with fine accuracy
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String provider = androidLocationManager.getBestProvider(criteria, true);

                if (provider != null) {
                    androidLocationManager.requestLocationUpdates(provider, CONF_MS_LOCATIONUPDATECRITERIA, CONF_METERS_LOCATIONUPDATECRITERIA, this);
                    // The result is true only when the best provider is GPS. For example, with
                    // only network enabled, the best provider is network, so updates are
                    // registered but the method returns false.
                    canStartLocating = provider.equals(LocationManager.GPS_PROVIDER);
                }
            }
            // The listener is notified before locating is assigned below, so isLocating called
            // inside the callback still returns the previous value.
            if (statusChangeListener != null)
                statusChangeListener.onLocationStatusChanged();

            locating = canStartLocating;

            // Replays a recent cached fix so listeners get a position at once. If the Play
            // Services client is not connected yet, this is the cached lastLocation, which may be
            // null.
            Location lastLocation = getRecentLastFix();
            if (lastLocation != null)
                this.onLocationChanged(lastLocation);
        } else {
            locating = false;
        }

        return locating;
    }

    public void stopLocating() {
        Logger.v("LocationEngine.stopLocating");
        if (googleLocationClient != null) {
            try {
                // Updates are removed only from a connected client; a client that is still
                // connecting is just disconnected.
                if (googleLocationClient.isConnected() || googleLocationClient.isConnecting()) {
                    if (googleLocationClient.isConnected())
                        googleLocationClient.removeLocationUpdates(this);
                    googleLocationClient.disconnect();
                }
            } catch (IllegalStateException e) {
                Logger.w("LocationEngine.stopLocationListener", "The Google Location process has probably already died");
            }
        } else if (androidLocationManager != null)
            androidLocationManager.removeUpdates(this);

        locating = false;

        // notify locationChangedListener also on not yet obtained fix
        if (statusChangeListener != null)
            statusChangeListener.onLocationStatusChanged();

        // locationClear is called on every stop, even if no fix was ever delivered.
        if (updateListener != null)
            updateListener.locationClear();
    }

    /**
     * Returns the best last known location; on the framework path it is null if older than CONF_SECS_MAX_LASTFIX_AGE
     */
    public Location getRecentLastFix() {
        Logger.d("LocationEngine.getRecentLastFix");
        Location bestLocation = null;
        if (googleLocationClient != null) {
            // The Play Services path returns its location without the age check applied on the
            // framework path.
            if (googleLocationClient.isConnected())
                bestLocation = googleLocationClient.getLastLocation();
            else
                bestLocation = lastLocation;
        } else if (androidLocationManager != null) {
            // check for best via FrameworkHelper
            if (androidLocationManager != null) {
                // get the best cached position from any location provider
                for (String provider : androidLocationManager.getProviders(false)) {
                    Location location = androidLocationManager.getLastKnownLocation(provider);
                    if (location == null)
                        continue;
                    if (FrameworkHelper.isBetterLocation(location, bestLocation)) {
                        bestLocation = location;
                    }
                }

                // The cached lastLocation wins only if FrameworkHelper rates it better than the
                // best provider fix; otherwise the cache is replaced by that fix.
                if (lastLocation != null && FrameworkHelper.isBetterLocation(lastLocation, bestLocation))
                    bestLocation = lastLocation;
                else
                    lastLocation = bestLocation;

                // Example: a fix taken 700 s ago gives 700000 ms, which exceeds 600000 ms, so null
                // is returned, although lastLocation still keeps it.
                if (bestLocation != null) {
                    // is it still actual in time ?
                    if (System.currentTimeMillis() - bestLocation.getTime() > CONF_SECS_MAX_LASTFIX_AGE * 1000)
                        bestLocation = null;
                }
            }
        }
        return bestLocation;
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // The lock covers the read and write of lastLocation; the listener calls and the broadcast
        // below run outside it.
        synchronized (this) {
            if (lastLocation == null || FrameworkHelper.isBetterLocation(location, lastLocation))
                lastLocation = location;
        }

        // Every location is forwarded, including ones that were not kept as lastLocation.
        if (updateListener != null)
            updateListener.locationUpdate(new GeoPoint(location.getLatitude(), location.getLongitude()), location.getAccuracy());

        // notify locationChangedListener that locationfix has been obtained
        if (!fix) {
            // The status listener hears about a fix only once per startLocating, because fix stays
            // true until the next start resets it.
            fix = true;
            if (statusChangeListener != null)
                statusChangeListener.onLocationStatusChanged();
        }

        // announce the new location via a local broadcast
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent("location_update"));
    }

    /**
     * Provider enable and disable events are ignored, so locating does not change when a provider
     * is switched on or off.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onConnected(Bundle arg0) {
        Logger.v("LocationEngine.onConnected");
        // Asks for high-accuracy updates every 5000 ms. If stopLocating ran before the connection
        // finished, locating is false and nothing is requested.
        if (locating)
            googleLocationClient.requestLocationUpdates(LocationRequest.create().setInterval(CONF_MS_LOCATIONUPDATECRITERIA).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), this);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        // fall back to the framework location manager
        googleLocationClient = null;
        // With the client null, startLocating re-checks the providers and registers on the
        // framework manager; its return value is ignored.
        startLocating();
    }

    public static interface LocationStatusChangeListener {
        public void onLocationStatusChanged();
    }

    public static interface LocationUpdateListener {
        public void locationUpdate(GeoPoint position, float accuracy);

        public void locationClear();
    }
}
