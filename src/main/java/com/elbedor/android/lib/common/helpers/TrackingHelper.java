/*
 * Assembles the string attribute maps that tracking events carry, and sends one device location as
 * a hub-only event through TrackingManager. Every value is converted with String.valueOf, so
 * numbers appear in Java's default text form. Each call returns a new HashMap that the caller may
 * change.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;
import android.location.Location;

import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.model.mapobject.MapObject;

import java.util.HashMap;
import java.util.Map;

public final class TrackingHelper {

    private TrackingHelper() {
    }

    /**
     * The primary category is dereferenced directly, so getPrimaryCategory must not return null
     * here.
     */
    public static Map<String, String> getMapObjectGeneralAttrs(Context context, MapObject mapObject) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("map_id", String.valueOf(mapObject.getMapId()));
        attrs.put("unique_id", String.valueOf(mapObject.getUniqueId()));
        attrs.put("object_type", mapObject.getMapObjectType().name());
        attrs.put("category", mapObject.getPrimaryCategory().getTrackingName());
        return attrs;
    }

    public static Map<String, String> getBookingWebAttrs(MapObject mapObject, String cameFrom, String placement) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("booking_id", String.valueOf(mapObject.getBookingId()));
        // cameFrom and placement are stored as given, null included, since HashMap accepts null
        // values.
        attrs.put("came_from", cameFrom);
        attrs.put("placement", placement);
        return attrs;
    }

    /**
     * Takes all four values already as strings. trackLocation converts a Location into them.
     */
    public static Map<String, String> getHubUserUsageEventLocation(String timeMillis, String lat, String lon, String accuracy) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("time", timeMillis);
        attrs.put("lat", lat);
        attrs.put("lon", lon);
        attrs.put("accuracy", accuracy);
        return attrs;
    }

    /** Stores one location point as the hub-only location event. */
    public static void trackLocation(Location location) {
        // time is the fix's epoch milliseconds, and accuracy is the float radius in metres as
        // text, for example "12.5".
        TrackingManager.getInstance().tagEvent(TrackingManager.TrackingTarget.HUB_ONLY, "HUB_USER_USAGE_EVENT_LOCATION",
                getHubUserUsageEventLocation(String.valueOf(location.getTime()), String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy())));
    }
}
