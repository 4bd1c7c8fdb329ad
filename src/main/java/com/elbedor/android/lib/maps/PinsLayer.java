/*
 * Keeps the set of pins shown on a map and hands it to an OverlayDisplay. The set merges the
 * user's saved places, pins passed in as search results and one selected object into a label-keyed
 * map. Construction registers a content observer on map objects, so any change to saves reloads
 * them while keeping the search results. Each update rebuilds overlaysVisible in a fixed order
 * (saves, then search results whose id is not among the saves, then the selection) and pushes it
 * to the display. destroy should be called to unregister the observer.
 */
package com.elbedor.android.lib.maps;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.interfaces.OverlayDisplay;
import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PinsLayer {

    /**
     * last visible label counter
     */
    private static int lastLabel = 0;
    /**
     * Map id used for saves and the selected pin; it is 0 until showSavesIfEnabled(int, boolean)
     * sets it.
     */
    private int currentMapId;

    private ContentObserver contentObserver;
    private Context context;
    private OverlayDisplay display;
    private ArrayList<Overlay> overlaysSaved = new ArrayList<Overlay>();
    private ArrayList<Overlay> overlaysSearchResults = new ArrayList<Overlay>();
    private Overlay selectedOverlay;

    /**
     * Keyed by overlay label, so if two overlays share a label only the one put last is kept;
     * getOverlay looks pins up here.
     */
    private final Map<Integer, Overlay> overlaysVisible = new HashMap<>();

    /**
     * Unique ids of saves that have a positive id; used to hide search results that duplicate a
     * save.
     */
    private Set<Long> poiIds = new TreeSet<>();

    public PinsLayer(Context context, OverlayDisplay display) {
        this.display = display;
        this.context = context;

        init();
    }

    public void init() {
        Logger.v("PinsLayer", "init");


        contentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                Logger.v("PinsLayer", "onChange - selfChange: " + selfChange);
                showSavesIfEnabled(false);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger.v("PinsLayer", "onChange - selfChange: " + selfChange + " uri: " + uri.toString());
                showSavesIfEnabled(false);
            }

        };

        // Passing true also reports changes to URIs below the map-object URI.
        context.getContentResolver().registerContentObserver(HubDescriptor.MapObject.CONTENT_URI, true, contentObserver);

        // Loads saves right away and drops any search results.
        showSavesIfEnabled(true);
    }

    public void destroy() {
        if (contentObserver != null) {
            Logger.v("PinsLayer.destroy", "unregistering content observer ..");
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Saved pins, visible pins and save ids are always emptied; search results are emptied only
     * when clearLocationPoints is true. The selection is kept.
     */
    public void clear(boolean clearLocationPoints) {
        Logger.v("PinsLayer.clear");

        if (clearLocationPoints) {
            overlaysSearchResults.clear();
        }
        overlaysVisible.clear();
        overlaysSaved.clear();
        poiIds.clear();
    }

    private void displayOverlays(boolean recenter) {
        Logger.d("PinsLayer.displayOverlays", "displaying " + overlaysVisible.size() + " overlays");

        if (display == null) {
            Logger.d("PinsLayer.displayOverlays", "display is null!");
            return;
        }

        // values() is a view backed by overlaysVisible, so a display that keeps it will see later
        // rebuilds.
        display.displayOverlays(overlaysVisible.values(), recenter);
    }

    public void hideSavesAndPois(){
        clear(true);
        displayOverlays(false);
    }

    public void showSavesIfEnabled(int mapId, boolean clearLocationPoints) {
        currentMapId = mapId;
        showSavesIfEnabled(clearLocationPoints);
    }

    public void showSavesIfEnabled(boolean clearLocationPoints) {
        Logger.v("PinsLayer.showSavesIfEnabled - clearLocationPoints: " + clearLocationPoints);

        clear(clearLocationPoints);

        final List<MapObject> saves = HubDb.querySaves(context.getContentResolver(), false);

        for (MapObject save : saves) {
            overlaysSaved.add(save.toOverlay(currentMapId));
            // Only positive ids go into poiIds, so a save with an id of 0 or less never hides a
            // search result.
            if (save.getUniqueId() > 0) {
                poiIds.add(save.getUniqueId());
            }
        }

        calcAndShowVisibleOverlays();
    }

    private void calcAndShowVisibleOverlays() {

        overlaysVisible.clear();

        for (Overlay o : overlaysSaved) {
            overlaysVisible.put(o.getLabel(), o);
        }

        // search results already shown as saves are skipped
        for (Overlay o : overlaysSearchResults) {
            if (!poiIds.contains(o.getId())) {
                overlaysVisible.put(o.getLabel(), o);
            }
        }

        // Example: if the selected object is also a save at exactly the same lat/lng, that save
        // gets the selected flag and no extra pin is added.
        if (selectedOverlay != null) {
            // first try to select a visible overlay at the same position
            if (!setOverlaySelectionIfVisible(true)) {
                // nothing found to select? then show the selected overlay itself
                overlaysVisible.put(selectedOverlay.getLabel(), selectedOverlay);
            }
        }

        displayOverlays(false);
    }

    public void showSelectedMapObject(MapObject mapObject) {

        if (selectedOverlay != null) {
            // Clears the flag on the pin that matched the previous selection before the selection
            // is replaced.
            setOverlaySelectionIfVisible(false);
        }
        // A count of 1 keeps the selection pin ungrouped, and each call gives the overlay a new
        // label.
        MapAnnotation selectedAnnotation = new MapAnnotation(mapObject.getUniqueId(), mapObject.getLat(), mapObject.getLng(), 1, mapObject.getLocalizedName());
        selectedOverlay = selectedAnnotation.toOverlay(currentMapId);
        selectedOverlay.setSelected(true);

        calcAndShowVisibleOverlays();
    }

    public void hideSelectedMapObject() {
        if (selectedOverlay != null) {
            setOverlaySelectionIfVisible(false);
            selectedOverlay = null;
            calcAndShowVisibleOverlays();
        }
    }

    /**
     * Expects selectedOverlay to be set, and both callers here check this first. Positions must
     * match exactly as doubles, and only the first match in the map's iteration order is flagged.
     */
    public boolean setOverlaySelectionIfVisible(boolean select) {
        boolean result = false;
        for (Overlay visibleOverlay : overlaysVisible.values()) {
            if ((visibleOverlay.getLat() == selectedOverlay.getLat() && visibleOverlay.getLng() == selectedOverlay.getLng())) {
                visibleOverlay.setSelected(select);
                result = true;
                break;
            }
        }
        return result;
    }

    public void showPoiOverlay(Bundle savedInstanceState, boolean zoomout, int forMapId) {

        Logger.v("PinsLayer.showPoiOverlay");

        // With no bundle or a map id of 0, the current search results stay as they are.
        if (savedInstanceState == null || forMapId == 0) {
            return;
        }

        Parcelable[] mapAnnotations = savedInstanceState.getParcelableArray("show_on_map_pois");
        if (mapAnnotations == null || mapAnnotations.length == 0) {
            return;
        }

        // Replaces the previous search results rather than adding to them; these overlays use
        // forMapId, not currentMapId.
        overlaysSearchResults = new ArrayList<Overlay>();
        for (Parcelable a : mapAnnotations) {
            overlaysSearchResults.add(((MapAnnotation) a).toOverlay(forMapId));
        }
        if (zoomout) {
            // find bounding box
            double minlat = Double.MAX_VALUE;
            // Starts at -MAX_VALUE rather than MIN_VALUE, which is the smallest positive double,
            // so any real coordinate raises the maximum.
            double maxlat = -Double.MAX_VALUE;
            double minlng = Double.MAX_VALUE;
            double maxlng = -Double.MAX_VALUE;
            for (Overlay poi : overlaysSearchResults) {
                double lat = poi.getLat();
                if (lat < minlat) {
                    minlat = lat;
                }
                if (lat > maxlat) {
                    maxlat = lat;
                }
                double lng = poi.getLng();
                if (lng < minlng) {
                    minlng = lng;
                }
                if (lng > maxlng) {
                    maxlng = lng;
                }
            }

            // Camera properties for the box are computed off the main thread, and onPostExecute
            // moves the map on the main thread only if a result came back. Example: pins at (48.1,
            // 11.5) and (48.2, 11.6) pass 48.1, 48.2, 11.5 and 11.6 as params[0] to params[3].
            AsyncTask<Double, Void, CamProperties> t = new AsyncTask<Double, Void, CamProperties>() {

                @Override
                protected CamProperties doInBackground(Double... params) {
                    return display.getCamPropertiesForRectangle(params[0], params[1], params[2], params[3]);
                }

                @Override
                protected void onPostExecute(CamProperties result) {

                    if (result != null) {
                        display.displayMap(result);
                    }
                }
            };

            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, minlat, maxlat, minlng, maxlng);
        }

        // Runs at once, so the pins appear before the camera task finishes.
        calcAndShowVisibleOverlays();
    }

    public static int getNewLabel() {
        // The counter is shared by all instances and starts at 0, so the first label is 1.
        return ++lastLabel;
    }

    public Overlay getOverlay(int label) {
        return overlaysVisible.get(label);
    }
}
