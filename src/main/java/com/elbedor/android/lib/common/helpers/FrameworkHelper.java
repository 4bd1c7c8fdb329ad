/*
 * Builds the intents for the app's main screens and starts them from the given activity. Each
 * screen reads its input from extras under fixed keys, so a key here must match the one that
 * screen reads. The place screen is started for a result under REQUEST_POI_DETAIL, the others
 * without one. bundle2string renders a Bundle as readable text.
 */
package com.elbedor.android.lib.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.GygWebActivity;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.activities.PoiDetailActivity;
import com.elbedor.android.lib.ui.activities.SavesActivity;
import com.elbedor.android.lib.ui.fragments.ElbedorMapFragment;

/**
 * Builds and starts the app's screens.
 */
public final class FrameworkHelper {
    /** Request code of the place screen; callers handle its result. */
    public static final int REQUEST_POI_DETAIL = 222;

    private FrameworkHelper() {
    }

    public static void startViewPoiDetailActivity(Activity activity, MapObject mapObject, String cameFrom) {
        // This overload leaves EXTRA_NUM_POI_RECOMMENDATION_HOPS out; the one below adds it.
        activity.startActivityForResult(new Intent(activity, PoiDetailActivity.class)
                .putExtra("EXTRA_MAP_OBJECT", mapObject).putExtra("EXTRA_CAME_FROM", cameFrom), REQUEST_POI_DETAIL);
    }

    public static void startViewPoiDetailActivity(Activity activity, MapObject mapObject, String cameFrom, int hops) {
        activity.startActivityForResult(new Intent(activity, PoiDetailActivity.class)
                .putExtra("EXTRA_MAP_OBJECT", mapObject).putExtra("EXTRA_CAME_FROM", cameFrom)
                .putExtra("EXTRA_NUM_POI_RECOMMENDATION_HOPS", hops), REQUEST_POI_DETAIL);
    }

    /** The map screen on mapId, with the payload's extras (search results to show). */
    public static void startViewMapActivity(Activity activity, int mapId, Bundle payload) {
        // The action tells the map screen which path to take; startFocusSaveActivity uses
        // ACTION_FOCUS_MAP_OBJECT instead.
        final Intent intent = new Intent(activity, MapActivity.class).setAction(ElbedorMapFragment.ACTION_VIEWMAP)
                .putExtra("EXTRA_FOCUS_MAP_ID", mapId);
        // Added after EXTRA_FOCUS_MAP_ID, so a payload entry with that key replaces the given
        // mapId.
        if (payload != null) intent.putExtras(payload);
        activity.startActivity(intent);
    }

    /** The map screen centred on the object, its details shown. */
    public static void startFocusSaveActivity(Activity activity, MapObject mapObject) {
        // The map id is taken from the object itself, so it travels alongside the object.
        activity.startActivity(new Intent(activity, MapActivity.class).setAction(ElbedorMapFragment.ACTION_FOCUS_MAP_OBJECT)
                .putExtra("EXTRA_FOCUS_MAP_ID", mapObject.getMapId()).putExtra("EXTRA_MAP_OBJECT", mapObject));
    }

    /** The saves of one map (-1: those outside every map); cameFrom "saves_from_drawer" hides the worldwide link. */
    public static void startListSavesActivity(Activity activity, int mapId, String cameFrom) {
        // cameFrom travels under the key saves_from_drawer, not under EXTRA_CAME_FROM as for the
        // place screen.
        activity.startActivity(new Intent(activity, SavesActivity.class).putExtra(SavesActivity.EXTRA_MAP_ID, mapId)
                .putExtra("saves_from_drawer", cameFrom));
    }

    /** The in-app tour page (GygWebActivity): url, or the tours around mapId. */
    public static void startGYGActivity(Activity activity, int mapId, String cameFrom, String url, String campaign) {
        // A null url means the page address comes from GYGHelper.getGygUrl(mapId); a given url
        // wins and mapId is then not used.
        activity.startActivity(getGygWebIntent(activity, cameFrom, campaign, Uri.parse(url != null ? url : GYGHelper.getGygUrl(mapId))));
    }

    static Intent getGygWebIntent(Context ctx, String cameFrom, String campaign, Uri uri) {
        // Package-private; the intent itself is built by GygWebActivity.getUriIntent.
        return GygWebActivity.getUriIntent(ctx, cameFrom, campaign, uri);
    }

    public static String bundle2string(Bundle bundle) {
        // A null bundle gives the text null rather than an exception.
        if (bundle == null) return "null";
        final StringBuilder s = new StringBuilder("Bundle{");
        // Each entry becomes a space, key=value and a semicolon, e.g. a=1 and b=x give Bundle{
        // a=1; b=x; }, and an empty bundle gives Bundle{ }.
        for (String key : bundle.keySet()) s.append(' ').append(key).append('=').append(bundle.get(key)).append(';');
        return s.append(" }").toString();
    }
}
