/*
 * Wraps the default SharedPreferences behind one typed getter and setter per setting, each with
 * its own key and default. A single instance, tied to the application context, is shared. Setters
 * use apply, so later reads see the new value at once while the disk write happens in the
 * background. The geofence is kept as one comma-joined string that its getter splits again.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elbedor.android.lib.geofence.BackgroundTrackingGeofence;
import com.elbedor.android.lib.poi.GeoPoint;

/**
 * The app's settings and remembered states, kept in the default SharedPreferences.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** One helper per application. */
    public static synchronized PreferenceHelper getInstance(Context context) {
        // The instance is rebuilt when its stored application context is a different object than
        // the caller's; the caller's own context is never kept.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new PreferenceHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * An empty string, not null, when the type was never set.
     */
    public String getUserType() { return prefs.getString("user_type", ""); }
    public void setUserType(String userType) { prefs.edit().putString("user_type", userType).apply(); }

    /**
     * null when no history was stored.
     */
    public String getGuideUpsellPopupHistory() { return prefs.getString("guide_upsell_popup_history", null); }
    public void setGuideUpsellPopupHistory(String history) { prefs.edit().putString("guide_upsell_popup_history", history).apply(); }

    public void setCampaignRedeemCode(String code) { prefs.edit().putString("campaign_redeem_code", code).apply(); }

    /**
     * A null uri stores null, which SharedPreferences treats as removing the key.
     */
    public void setDeferredDeepLinkUri(Uri uri) { prefs.edit().putString("deferred_deep_link_uri", uri != null ? uri.toString() : null).apply(); }

    /** Kept as "lat,lng,radius,time,expirationDuration". */
    public BackgroundTrackingGeofence getLastBackgroundTrackingGeofence() {
        final String s = prefs.getString("last_background_tracking_geofence", null);
        // Nothing stored gives null rather than a default geofence.
        if (s == null) return null;
        final String[] v = s.split(",");
        // E.g. "48.2,16.4,150.0,1000,60000" gives centre 48.2/16.4, radius 150.0, time 1000 and
        // expiration duration 60000; a string with fewer parts or a bad number throws.
        return new BackgroundTrackingGeofence(new GeoPoint(Double.parseDouble(v[0]), Double.parseDouble(v[1])), Float.parseFloat(v[2]), Long.parseLong(v[3]), Long.parseLong(v[4]));
    }
    public void setLastBackgroundTrackingGeofence(BackgroundTrackingGeofence g) {
        // Doubles, floats and longs are joined with Java's locale-independent string conversion,
        // which never puts a comma inside a number, so the split in the getter stays aligned.
        prefs.edit().putString("last_background_tracking_geofence", g.getCenter().getLatitude() + "," + g.getCenter().getLongitude() + "," + g.getRadius() + "," + g.getTime() + "," + g.getExpirationDuration()).apply();
    }

    public long getTimeOfLastLocationEvent() { return prefs.getLong("last_location_event_fix_time", 0); }
    public long getTimeWhenLastLocationEventWasTracked() { return prefs.getLong("last_location_event_tracked_at", 0); }
    public void setLocationEventTracked(long trackedAtMillis, long fixTimeMillis) {
        // Both times go into one edit, so they change together.
        prefs.edit().putLong("last_location_event_tracked_at", trackedAtMillis).putLong("last_location_event_fix_time", fixTimeMillis).apply();
    }

    /**
     * Tracking counts as enabled until it is turned off.
     */
    public boolean isUserTrackingEnabled() { return prefs.getBoolean("user_tracking_enabled", true); }
    public void setUserTrackingEnabled(boolean enabled) { prefs.edit().putBoolean("user_tracking_enabled", enabled).apply(); }

    public long getLastUserUsageEventLocationTime() { return prefs.getLong("last_user_usage_event_location_time", 0); }
    public void setLastUserUsageEventLocationTime(long time) { prefs.edit().putLong("last_user_usage_event_location_time", time).apply(); }

    public String getBeenGeofencePlaces() { return prefs.getString("been_geofence_places", null); }
    public void setBeenGeofencePlaces(String mapIds) { prefs.edit().putString("been_geofence_places", mapIds).apply(); }

    /**
     * 0 when no tag was recorded.
     */
    public long getLastIAmOnLocationTagId() { return prefs.getLong("last_i_am_on_location_tag_id", 0); }
    public void setLastIAmOnLocationTagId(long tagId) { prefs.edit().putLong("last_i_am_on_location_tag_id", tagId).apply(); }

    public void setDelayedGeoFenceMapId(int mapId) { prefs.edit().putInt("delayed_geofence_map_id", mapId).apply(); }

    public int getDebugLastBackgroundTrackingNotifiactionId() { return prefs.getInt("debug_last_background_tracking_notification_id", 0); }
    public void setDebugLastBackgroundTrackingNotifiactionId(int id) { prefs.edit().putInt("debug_last_background_tracking_notification_id", id).apply(); }

    /** 0 = not fetched, 1 = trying, 2 = got. */
    public int getFirstMessagesState() { return prefs.getInt("first_messages_state", 0); }
    public void setFirstMessagesState(int state) { prefs.edit().putInt("first_messages_state", state).apply(); }

    /** false starts over; true records the time of the first save since then. */
    public void setSavedDiscoverPoi(boolean saved) {
        // Removing the key makes getFirstSavedDiscoverPoi read 0 again; with true, the contains
        // check leaves an existing time unchanged, so repeated saves keep the first one.
        if (!saved) prefs.edit().remove("first_saved_discover_poi").apply();
        else if (!prefs.contains("first_saved_discover_poi")) prefs.edit().putLong("first_saved_discover_poi", System.currentTimeMillis()).apply();
    }
    /**
     * Milliseconds from System.currentTimeMillis, or 0 when no save is recorded.
     */
    public long getFirstSavedDiscoverPoi() { return prefs.getLong("first_saved_discover_poi", 0); }

    public int getNumberSavedDiscoverPoi() { return prefs.getInt("number_saved_discover_poi", 0); }
    /**
     * Only stores the given number; counting is left to the caller.
     */
    public void setNumberSavedDiscoverPoi(int number) { prefs.edit().putInt("number_saved_discover_poi", number).apply(); }

    /**
     * false until set.
     */
    public boolean isAppJustStarted() { return prefs.getBoolean("app_just_started", false); }
    public void setAppJustStarted(boolean justStarted) { prefs.edit().putBoolean("app_just_started", justStarted).apply(); }

    public boolean isDownloadMapOnlyEnabled() { return prefs.getBoolean("download_map_only", false); }
    public void setDownloadMapOnlyEnabled(boolean enabled) { prefs.edit().putBoolean("download_map_only", enabled).apply(); }
}
