/*
 * Keeps the pins shown on a map display: saved places loaded from the place list provider, search
 * results, and one selected pin. Any change to these goes through updateVisibleOverlaysAndDisplay,
 * which rebuilds the label-keyed visible map and passes it to the display. Saved places are
 * reloaded off the main thread on a one-thread executor whenever observed content changes, and the
 * result is applied in onPostExecute. The constructor calls init, and destroy unregisters the
 * observer and shuts the executor down.
 */
package com.elbedor.android.lib.maps.overlay;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.concurrency.NamedThreadFactory;
import com.elbedor.android.lib.hub.database.HubContract;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.poi.entities.PlaceFactory;
import com.elbedor.android.lib.ui.interfaces.OverlayDisplay;
import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PinsLayer {
	/**
	 * Ids of saved places; a search result with one of these ids is not shown, so a saved place is
	 * pinned once.
	 */
	private Set<Long> uniqueIdsOfSaves = new TreeSet<>();
	private final Map<Integer, Overlay> overlaysVisible = new HashMap<>();
	private ArrayList<Overlay> overlaysForSaves = new ArrayList<>();
	private ArrayList<Overlay> overlaysForSearchResults = new ArrayList<>();
	private Overlay selectedOverlay;
	private int currentMapId;

	private OverlayDisplay display;
    private Context context;

	private ExecutorService executorService;
    private AsyncTask reloadSavesTask;
	private ContentObserver contentObserver;


	public PinsLayer(final Context context, final OverlayDisplay display) {
		this.display = display;
        this.context = context;
        // One worker and a queue of one with DiscardOldestPolicy: while a reload runs, a new
        // submission replaces any reload still waiting, so at most one waits.
        this.executorService = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1), new NamedThreadFactory("pinslayer-%1$d"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        this.reloadSavesTask = null;

		init();
	}
	
	public void init() {
		Logger.v("PinsLayer", "init");

        // new Handler() binds to the thread that calls init, so onChange runs there, and both
        // overloads start a full reload.
        contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Logger.v("PinsLayer", "onChange - selfChange: " + selfChange);
				clearAndReload();
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				Logger.v("PinsLayer", "onChange - selfChange: " + selfChange + " uri: " + uri.toString());
				clearAndReload();
			}
		};
		context.getContentResolver().registerContentObserver(HubContract.ListPlaces.getContentUri(), true, contentObserver);

		// Clears without redrawing, because the reload below redraws when it finishes.
		clearSearchResults(false);
		clearAndReload();
	}

	public void destroy() {
		if(contentObserver != null) {
			Logger.v("PinsLayer.destroy","unregistering content observer ..");
			context.getContentResolver().unregisterContentObserver(contentObserver);
		}
		executorService.shutdown();
	}



	public void clearSearchResults() {
		clearSearchResults(true);
	}

	private void clearSearchResults(final boolean update) {
		overlaysForSearchResults.clear();
		if (update) {
			updateVisibleOverlaysAndDisplay();
		}
	}	
	
	private void clearAll() {
		Logger.v("PinsLayer.clearAll");
		overlaysVisible.clear();
		overlaysForSaves.clear();
		uniqueIdsOfSaves.clear();
	}
	
	private void displayVisibleOverlays(final boolean moveMap) {
		if (display != null) {
			display.displayOverlays(overlaysVisible.values(), moveMap);
		}
	}
	
	public void hideAll() {
		Logger.v("PinsLayer.hideAll");
		clearSearchResults(false);
		clearAll();
		displayVisibleOverlays(false);
	}

	public boolean isDisplayingSearchResults() {
		return !overlaysForSearchResults.isEmpty();
	}

	/**
	 * Stores the map id first so that overlays built for saves and the selection use it.
	 */
	public void clearAndReload(final int mapId) {
		Logger.v("PinsLayer.clearAndReload");
		currentMapId = mapId;
		clearAndReload();
	}

	private void clearAndReload() {
        // Cancels the earlier reload so only the newest one applies its result.
        if(reloadSavesTask != null) {
            reloadSavesTask.cancel(true);
        }
        reloadSavesTask = new AsyncTask<Void,Void,Void>() {

            private Collection<Overlay> overlays;
            private Set<Long> uniqueIds;
            // Captured when the task is created, so a later change to currentMapId does not affect
            // this run.
            private Integer mapId  = currentMapId;

            @Override
            protected Void doInBackground(Void... params) {
                final Collection<Place> places = PlaceFactory.querySaved(context.getContentResolver());
                overlays = new ArrayList<>(places.size());
                uniqueIds = new HashSet<>(places.size());

                // Stops early once cancelled, and a cancelled task's partial lists are never
                // applied.
                for(Place save : places) {
                    if(isCancelled())
                        break;

                    overlays.add(save.toOverlay(mapId,true));
                    Long uniqueId = save.getUniqueId();
                    if (uniqueId!=null)
                        uniqueIds.add(uniqueId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(!isCancelled()) {
                    // Old saves are replaced only once the new list is ready, so the display keeps
                    // its pins while loading.
                    clearAll();
                    if (overlays != null)
                        overlaysForSaves.addAll(overlays);
                    if (uniqueIds != null)
                        uniqueIdsOfSaves.addAll(uniqueIds);
                    updateVisibleOverlaysAndDisplay();
                }
            }
        }.executeOnExecutor(executorService);

    }
	
	/**
	 * Saves go in first, then search results whose id is not a saved id; the map is keyed by
	 * label, so a later overlay with the same label replaces an earlier one.
	 */
	private void updateVisibleOverlaysAndDisplay() {
		overlaysVisible.clear();
		for (Overlay o : overlaysForSaves) {
            overlaysVisible.put(o.getLabel(), o);
        }
        for (Overlay o : overlaysForSearchResults) {
			if (!uniqueIdsOfSaves.contains(o.getId())) {
                overlaysVisible.put(o.getLabel(), o);
            }
		}
        // A visible pin at exactly the selected coordinates is marked selected in place; otherwise
        // the selected overlay itself is added.
        if (selectedOverlay != null) {
            if(!updateSelectedOverlaySelectionState(true)) {
                overlaysVisible.put(selectedOverlay.getLabel(), selectedOverlay);
            }
        }
        displayVisibleOverlays(false);
	}

    public void setSelectedPoi(final Place place) {
		Logger.v("PinsLayer.setSelectedPoi(" + place + ")");
		
        if (place == null) {
            if (selectedOverlay != null) {
                updateSelectedOverlaySelectionState(false);
                selectedOverlay = null;
            }
        }
        else {
            if (selectedOverlay != null) { // clear old selection
                updateSelectedOverlaySelectionState(false);
            }
			
			final MapAnnotation selectedAnnotation = new MapAnnotation(place.getUniqueId(), place.getLat(), place.getLng(), 1, place.getLocalizedName());

            selectedOverlay = selectedAnnotation.toOverlay(currentMapId);
            selectedOverlay.setSelected(true);
        }
		
		updateVisibleOverlaysAndDisplay();
	}
	
	public void setSearchResults(final ArrayList<Overlay> searchResults,
			final boolean zoomout, final int mapID) {
		
		Logger.v("PinsLayer.setSelectedPoi");
		
		// Null results or a map id of 0 leave everything as it was, including the display.
		if (searchResults != null && mapID != 0) {
			// Keeps the caller's list object, so clearSearchResults also empties that list.
			overlaysForSearchResults = searchResults;
			
			if (zoomout) {
				// minx and maxx track latitude and miny and maxy track longitude; for example,
				// results at (48.1, 11.5) and (48.2, 11.4) give 48.1, 48.2, 11.4, 11.5.
				double minx = Double.MAX_VALUE;
				double maxx = -Double.MAX_VALUE;
				double miny = Double.MAX_VALUE;
				double maxy = -Double.MAX_VALUE;

                for (final Overlay a : overlaysForSearchResults) {
                    final double lat = a.getLat();

                    if (lat < minx) {
                        minx = lat;
                    }
                    if (lat > maxx) {
                        maxx = lat;
                    }
                    
                    final double lng = a.getLng();
                    if (lng < miny) {
                        miny = lng;
                    }
                    if (lng > maxy) {
                        maxy = lng;
                    }
                }
				
				// Camera properties for the box are computed on the shared pool and applied in
				// onPostExecute, and a null result leaves the camera unchanged.
				new AsyncTask<Double, Void, CamProperties>() {
					
					@Override
					protected CamProperties doInBackground(final Double... params) {
						return display.getCamPropertiesForRectangle(params[0],
								params[1], params[2], params[3]);
					}
					
					@Override
					protected void onPostExecute(CamProperties camProperties) {
						if (camProperties != null) {
							display.displayMap(camProperties);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Double[]{minx, maxx, miny, maxy});
			}
			
			updateVisibleOverlaysAndDisplay();
		}
	}
	
	public Overlay getOverlay(final int label) {
		return overlaysVisible.get(label);
	}

    /**
     * Static, so every layer and annotation draws from one counter, and the first label is 1.
     */
    private static int lastLabel = 0;

	public static int getNewLabel() {
		return ++lastLabel;
	}


	/**
	 * Compares doubles exactly and returns the first match in map iteration order, or null.
	 */
	private Overlay findVisibleOverlayAt(final double mapMoveGoalLat, final double mapMoveGoalLng) {
		Overlay matchingOverlay = null;
		
		for (final Overlay curOverlay : overlaysVisible.values()) {
			if ( (curOverlay.getLat() == mapMoveGoalLat )
				&& (curOverlay.getLng() == mapMoveGoalLng )) {
				matchingOverlay = curOverlay;
				break;
			}
		}
		return matchingOverlay;
	}

    /**
     * Needs a non-null selectedOverlay; it sets the flag on the visible pin at the same
     * coordinates and reports whether such a pin was found.
     */
    private boolean updateSelectedOverlaySelectionState(final boolean selectionState) {
        boolean res = false;
        Overlay matchingOverlay = findVisibleOverlayAt(selectedOverlay.getLat(), selectedOverlay.getLng());
        if(matchingOverlay != null) {
            matchingOverlay.setSelected(selectionState);
            res = true;
        }
        return res;
    }




}
