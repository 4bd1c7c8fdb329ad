/*
 * Hosts the OpenGL map view, a small detail panel for one selected map object and a location
 * button, and ties them to the host activity's intent, the location engine and a pins layer. On
 * each showMap call the intent action decides which downloaded map to focus, or which object to
 * animate to, and then the pins are redrawn. A lock mode (0, 1 or 2) decides whether location
 * updates move the camera and which icon the button shows. Taps on map items are resolved to a
 * MapObject on a background thread, first from local data and then from the online Algolia
 * service. onAttach must run before onActivityCreated, since lock changes and the detail panel
 * rely on the location engine and pins layer created there. The host must implement
 * OnMapInCenterListener, and most calls also cast it to MapActivity.
 */
package com.elbedor.android.lib.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.JNICallback;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.helpers.NotificationHelper;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.RuntimePermissionHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.common.search.OnlineAlgoliaManager;
import com.elbedor.android.lib.common.search.online.OnlineAlgoliaGetObjectFuture;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.requests.IAmOnLocationRequest;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PinsLayer;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.elbedor.android.lib.model.mapobject.MapObjectUtilities;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.interfaces.OverlayDisplay;
import com.elbedor.android.lib.ui.views.MapObjectSmallDetailView;
import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.android.maprenderergl.entities.GeoPoint;
import com.elbedor.android.maprenderergl.entities.Overlay;
import com.elbedor.android.maprenderergl.entities.TouchableItem;
import com.elbedor.android.maprenderergl.entities.VisibleMapAreaBBox;
import com.elbedor.android.maprenderergl.exceptions.NotInitializedException;
import com.elbedor.android.maprenderergl.interfaces.LocationLockBrokenListener;
import com.elbedor.android.maprenderergl.interfaces.MapInCenterListener;
import com.elbedor.android.maprenderergl.interfaces.NewUserPinListener;
import com.elbedor.android.maprenderergl.interfaces.TouchNotifiable;
import com.elbedor.android.maprenderergl.interfaces.TouchableItemTouchListener;
import com.elbedor.android.maprenderergl.interfaces.ZoomListener;
import com.elbedor.android.maprenderergl.views.GLMapView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the listener for its own map view and location engine; the map listeners are
 * re-registered on each onResume, and the location listeners in onAttach and findMyLocation.
 */
public class ElbedorMapFragment extends UlmFragment implements OverlayDisplay, LocationLockBrokenListener,
        NewUserPinListener, TouchableItemTouchListener, ZoomListener, TouchNotifiable,
        MapInCenterListener, LocationEngine.LocationStatusListener, LocationEngine.LocationUpdateListener, View.OnClickListener {

    private ViewGroup rootView;
    /**
     * Stays null until onCreateView runs, so most methods check it before use and quietly do
     * nothing without it.
     */
    private GLMapView mapView;
    /**
     * Holds the currently selected MapObject. Its visibility decides whether onBackPressed
     * consumes the press, and its selection is saved in onSaveInstanceState.
     */
    private MapObjectSmallDetailView smallDetailView;
    private ImageView ivLocationButton;
    /**
     * Shared engine from LocationEngine.getInstance. When it is null, setLocationLock does nothing
     * at all (the mode is not stored), and updateLocationIcon only toggles the button's
     * visibility.
     */
    private LocationEngine locationEngine;
    /**
     * Set in onAttach; used for permission checks, toasts and engine lookups.
     */
    private Context mContext;
    private RelativeLayout rlControlElements;

    /**
     * 0 means no lock. Modes 1 and 2 are passed on to mapView.setUserLocation. toggleLocationLock
     * only moves between 0 and 1, so mode 2 comes only from a direct setLocationLock call or from
     * restored state.
     */
    private int locationLock = 0;

    // listeners //

    private OnMapInCenterListener onMapInCenterListener;

    // PINS LAYER //

    public static final String EXTRA_SELECTED_MAP_OBJECT = "extra_selected_map_object"; // parcelable MapObject
    /**
     * Created in onAttach and destroyed in onDetach. It draws saved places, POI overlays and the
     * highlight of the selected object.
     */
    private PinsLayer pinsLayer;
    /**
     * Intent extras most recently used to draw the POI overlay; clearPinsOverlay resets it to
     * null.
     */
    private Bundle poiOverlayBundle;
    /**
     * Looked up lazily by getVibrator and cached after that.
     */
    private Vibrator vib;

    // locations //

    public static final String EXTRA_SHOW_ON_MAP = "show_on_map"; // boolean show pois from pininfo on map
    /**
     * Read from the intent extras in drawPinsOverlay when EXTRA_SHOW_ON_MAP is true. The whole
     * extras bundle is handed to the pins layer.
     */
    public static final String EXTRA_SHOW_ON_MAP_POIS = "show_on_map_pois"; // pininfo list of pois to show on map
    /**
     * Key under which the lock mode is saved and restored across recreation; it defaults to 0 when
     * missing.
     */
    public static final String EXTRA_LOCATIONLOCK = "locationlock";

    // INTENT AND EXTRAS //
    private static final String ACTION_PREFIX = "com.elbedor.";
    /**
     * Actions read in showMap and onResume. showMap rewrites the action once it has handled it, so
     * the same intent is not acted on again.
     */
    public static final String ACTION_VIEWMAP = ACTION_PREFIX + "viewmap";
    public static final String ACTION_FOCUS_MAP_OBJECT = ACTION_PREFIX + "focus_mapobject";
    /**
     * Resolves to "show_on_map_should_zoom_out". drawPinsOverlay resets it to false after using
     * it, so each intent causes at most one zoom out.
     */
    public static final String EXTRA_SHOW_ON_MAP_SHOULD_ZOOMOUT = EXTRA_SHOW_ON_MAP + "_should_zoom_out";

    // LIFECYCLE //

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.d("ElbedorMapFragment.onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d("ElbedorMapFragment.onStop");
        super.onStop();
        // Location updates stop whenever the fragment stops, as they do in onPause; onResume
        // starts them again.
        if (locationEngine != null) locationEngine.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("ElbedorMapFragment.onCreateView", "inflating R.layout.viewmap");
        // Inflated without attaching; the container attaches the returned root.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ulmonmap, container, false);

        mapView = (GLMapView) rootView.findViewById(R.id.view_map_map);
        ivLocationButton = (ImageView) rootView.findViewById(R.id.ivLocationButton);
        // All clicks go to onClick, which tells them apart by view identity or id.
        ivLocationButton.setOnClickListener(this);
        rlControlElements = (RelativeLayout) rootView.findViewById(R.id.rlControlElements);

        smallDetailView = (MapObjectSmallDetailView) rootView.findViewById(R.id.smallDetailView);
        // Both detail and hide clicks go to onClick. There, the panel itself opens the POI detail
        // screen, and a view with id llBtnSave hides the info.
        smallDetailView.setOnDetailClickListener(this);
        smallDetailView.setOnHideClickListener(this);

        return rootView;
    }

    /**
     * Runs after onAttach, so locationEngine and pinsLayer already exist when the lock and
     * selection below are restored.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d("ElbedorMapFragment.onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key restores mode 0.
            setLocationLock(savedInstanceState.getInt(EXTRA_LOCATIONLOCK, 0));
            if (savedInstanceState.containsKey(EXTRA_SELECTED_MAP_OBJECT)) {
                final MapObject mapObject = savedInstanceState.getParcelable(EXTRA_SELECTED_MAP_OBJECT);
                // Shows the panel and the pin highlight again for the object that was selected
                // before recreation.
                showMapObjectInfo(mapObject);
            }
        } else {
            // A fresh start clears the lock. When an engine exists this also disables the map's
            // lock and refreshes the icon.
            setLocationLock(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException whose message names the context.
            onMapInCenterListener = (OnMapInCenterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMapInCenterListener");
        }

        // A new layer is created on every attach; onDetach destroys the previous one.
        pinsLayer = new PinsLayer(context, ElbedorMapFragment.this);

        // Registers for status and location callbacks for as long as the fragment is attached;
        // onDetach unregisters both.
        locationEngine = LocationEngine.getInstance(context);
        if (locationEngine != null) {
            locationEngine.registerLocationStatusListener(this);
            locationEngine.registerLocationUpdateListener(this);
        }
    }

    @Override
    public void onDetach() {

        final Activity activity = getActivity();
        if (activity != null) {
            // The layer is destroyed only while an activity is still returned by getActivity.
            if (pinsLayer != null) pinsLayer.destroy();
        }

        // Unregisters so the engine no longer calls back into a detached fragment.
        if (locationEngine != null) {
            locationEngine.unregisterLocationStatusListener(this);
            locationEngine.unregisterLocationUpdateListener(this);
        }


        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.d("ElbedorMapFragment.onSaveInstanceState");
        // The lock mode is always saved. The selected object is saved only when the panel holds
        // one, and onActivityCreated restores both.
        savedInstanceState.putInt(EXTRA_LOCATIONLOCK, locationLock);
        if (smallDetailView.getSelectedMapObject() != null)
            savedInstanceState.putParcelable(EXTRA_SELECTED_MAP_OBJECT, smallDetailView.getSelectedMapObject());
    }

    @Override
    public void onClick(View v) {
        // The location button asks for the location permission first; findMyLocation runs only
        // once the permission is already granted.
        if (v.getId() == R.id.ivLocationButton) {
            RuntimePermissionHelper runtimePermissionHelper = RuntimePermissionHelper.getInstance(mContext);
            if (!runtimePermissionHelper.isLocationPermissionEnabled()) {
                runtimePermissionHelper.requestLocationPermission(getMapActivity());
            } else {
                findMyLocation();
            }
        } else if (v == smallDetailView) {
            // Opens the full detail screen for the selected object, passing "map" as the source
            // label.
            FrameworkHelper.startViewPoiDetailActivity(getActivity(), smallDetailView.getSelectedMapObject(), "map");

        } else if (v.getId() == R.id.llBtnSave) {
            hideMapObjectInfo();
        }
    }

    /**
     * Gets and registers the engine again, then toggles the lock. toggleLocationLock returns the
     * old mode, so the settings dialog can appear only when the lock is being turned on from 0,
     * and only if GPS or network location is available but switched off.
     */
    public void findMyLocation() {
        Logger.i("RuntimePermissionHelper", "find my location");
        locationEngine = LocationEngine.getInstance(mContext);
        if (locationEngine != null) {
            locationEngine.registerLocationStatusListener(ElbedorMapFragment.this);
            locationEngine.registerLocationUpdateListener(ElbedorMapFragment.this);

            if (toggleLocationLock() == 0) {
                if (locationEngine.isGpsAvailableButDisabled() || locationEngine.isNetworkServiceAvailableButDisabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final DialogInterface.OnClickListener clickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the system location source settings so the user can turn a
                            // provider on.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    };

                    // get text with app name
                    String appName = CityMaps2GoApplication.get().getAppName();
                    // The message is formatted with the app's name.
                    String msg = getResources().getString(R.string.please_enable_location, appName);

                    // The dialog cannot be cancelled by tapping outside, so the user must pick
                    // enable or cancel.
                    builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.please_enable_location_enable, clickAction).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

                    // The dialog is built and shown right away on the current activity.
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * The panel and the pin highlight are always hidden together, so the map never shows a
     * selection the panel lacks.
     */
    public void hideMapObjectInfo() {
        smallDetailView.hideMapObjectInfo();
        pinsLayer.hideSelectedMapObject();
    }

    /**
     * The panel and the pin highlight are always set together for the same object.
     */
    public void showMapObjectInfo(MapObject mapObject) {
        smallDetailView.showMapObjectInfo(mapObject);
        pinsLayer.showSelectedMapObject(mapObject);
    }

    /**
     * Refreshes the object held by the panel; onResume calls this each time.
     */
    private void reloadMapObjectByPoiId() {
        smallDetailView.reloadMapObject();
    }

    /**
     * Returns true when the press was used to close a visible panel; false means the host should
     * handle back itself.
     */
    public boolean onBackPressed() {
        final boolean infoVisible = smallDetailView.getVisibility() == View.VISIBLE;
        if (infoVisible) {
            hideMapObjectInfo();
            return true;
        }
        return false;
    }

    // MAP INTERACTION //

    public void updateLocationIcon() {
        // The icon depends on the lock mode and the fix. For example, mode 1 with a fix gives
        // location_active, mode 2 without a fix gives location_searching, and mode 0 always gives
        // location_found.
        if (locationEngine != null) {
            // There is a fix only when the engine status equals LocationProvider.AVAILABLE.
            final boolean hasFix = (locationEngine.getStatus() == LocationProvider.AVAILABLE);
            int locationIcon = R.drawable.ic_action_location_found;
            switch (locationLock) {
                case 1:
                    if (!hasFix)
                        locationIcon = R.drawable.ic_action_location_searching;
                    else
                        locationIcon = R.drawable.ic_action_location_active;
                    break;
                case 2:
                    if (!hasFix)
                        locationIcon = R.drawable.ic_action_location_searching;
                    else
                        locationIcon = R.drawable.avatar_109;
                    break;
            }
            ivLocationButton.setImageResource(locationIcon);
            // With an engine, the button shows only while a map is centred and the engine is
            // running.
            if (isMapBeingDisplayed() && locationEngine.isStarted())
                ivLocationButton.setVisibility(View.VISIBLE);
            else
                ivLocationButton.setVisibility(View.GONE);

        } else {
            // show button also when no location service is available but the map is being shown
            if (isMapBeingDisplayed())
                ivLocationButton.setVisibility(View.VISIBLE);
            else
                ivLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * getCenterMapId returns 0 both when no map is centred and when there is no view.
     */
    public boolean isMapBeingDisplayed() {
        return getCenterMapId() != 0;
    }

    /**
     * Picks a map and camera from the activity intent, then draws the pins. A focus-object action
     * animates to the object. A view-map action uses the requested map id. Any other action keeps
     * the current map, or else chooses a default.
     */
    public void showMap() {
        Logger.d("ElbedorMapFragment.showMap");

        int focusMapId = 0;

        final Activity activity = getActivity();
        final Intent intent = activity.getIntent();
        // Focusing an object leaves focusMapId at 0, so focusMap is skipped and the camera moves
        // through focusMapObject's animation. The action then becomes ACTION_VIEWMAP.
        if (ACTION_FOCUS_MAP_OBJECT.equals(intent.getAction())) {
            final int objectMapId = intent.getExtras().getInt("EXTRA_FOCUS_MAP_ID", 0);
            final MapObject mo = intent.getExtras().getParcelable("EXTRA_MAP_OBJECT");
            focusMapObject(objectMapId, mo);
            intent.setAction(ACTION_VIEWMAP);
        } else if (ACTION_VIEWMAP.equals(intent.getAction())) {
            // A missing or non-positive id falls back to the current centre map. For example, with
            // map 12 centred and an extra of 7, the info is hidden, the lock is cleared and map 7
            // is focused.
            focusMapId = intent.getExtras().getInt("EXTRA_FOCUS_MAP_ID", 0);
            int currenMapId = 0;
            if (mapView != null) {
                currenMapId = mapView.getCenterMapID();
            }
            if (focusMapId <= 0) {
                focusMapId = currenMapId;
            }
            if (focusMapId != currenMapId) {
                hideMapObjectInfo();
                setLocationLock(0);
            }
            // Removing the extra and switching to ACTION_VIEW makes the next showMap take the
            // default branch.
            if (intent.getExtras() != null) {
                intent.removeExtra("EXTRA_FOCUS_MAP_ID");
            }
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            // Default branch: keep the map that is already centred, and choose a map only when
            // none is.
            if (mapView != null) focusMapId = mapView.getCenterMapID();
            Logger.d("ElbedorMapFragment.showMap", "centerMap:" + focusMapId);
            // DECIDE IF WE CHOOSE A MAP //
            if (focusMapId == 0) {
                final MapProvider mapProvider = MapProvider.getInstance();
                final DownloadedMap firstMap;

                // check if we have maps at all
                if (!mapProvider.hasDownloadedMaps()) {
                    // Without any downloaded map, the method returns before drawPinsOverlay as
                    // well.
                    return; // we can't show anything
                }

                // choose new focusMapId, if focusMapId is invalid
                // GUIDEAPP //
                final CityMaps2GoApplication app = CityMaps2GoApplication.get();
                // A guide app always opens its single configured map.
                if (app.isGuideApp()) {
                    focusMapId = app.getGuideAppMapId();
                } else {
                    // CITY APP //
                    try {
                        // A city app opens the first downloaded map. If this throws, focusMapId
                        // stays 0 and focusMap is skipped.
                        firstMap = mapProvider.getFirstDownloadedMap();
                        focusMapId = firstMap.getId();
                    } catch (Exception e) {
                        // @todo swallow
                        Logger.d("ElbedorMapFragment.showMap", e);
                    }
                }
            }
            ((MapActivity) getActivity()).setSelectedMapId(focusMapId);
        }

        // Pins are redrawn on every path that reaches here, even when no map is focused.
        if (focusMapId != 0) focusMap(focusMapId);
        drawPinsOverlay();
    }

    /**
     * Restores the camera from the downloaded map's last_* position, zoom, azimuth and elevation.
     * Ids of 0 or below, or a missing view, are ignored.
     */
    public void focusMap(final int mapID) {
        if ((mapID <= 0) || (mapView == null)) return;

        Logger.v("ElbedorMapFragment.focusMap", "showing map " + mapID);
        try {
            // If the map's database is missing, an error notification is shown and the camera is
            // left unchanged.
            if (!MapProvider.getInstance().existsDownloadedMapDb(mapID)) {
                Logger.e("ElbedorMapFragment.focusMap", "db not existing for map:" + mapID);
                NotificationHelper.showError(R.string.error_map_not_available, getActivity());
            } else {
                final DownloadedMap map = MapProvider.getInstance().getDownloadedMap(mapID);
                // update view properties from map properties
                Logger.d("ElbedorMapFragment.focusMap", "centering " + map.last_lat + "/" + map.last_long + " zoomlevel " + map.last_zoom + " azimuth " + map.last_azimuth + " elevation " + map.last_elevation);
                // The map record's zoom, azimuth and elevation are cast to float, as CamProperties
                // takes them.
                mapView.setCam(new CamProperties(map.last_lat, map.last_long, (float) map.last_zoom, (float) map.last_azimuth, (float) map.last_elevation));
                GoogleAnalyticsTracking.event("log", "focusMap", map.getName(), map.getId());
            }
        } catch (Exception ex) {
            // Any failure is reported to analytics as non-fatal and logged, and it does not reach
            // the caller.
            GoogleAnalyticsTracking.exception(ex, false);
            Logger.e("focusMap", ex);
        }
    }

    /**
     * Marks the map as selected and animates the camera to the object at zoom 18. When the
     * animation callback runs, the object's info is shown.
     */
    public void focusMapObject(final int mapId, final MapObject mo) {
        Logger.d("ElbedorMapFragment.focusMapObject", "center mapObject: " + mo.getUniqueId() + " on map: " + mapId);

        ((MapActivity) getActivity()).setSelectedMapId(mapId);

        final JNICallback toRun = new JNICallback() {
            @Override
            public void run() {

                // showMapObjectInfo touches views, so the callback posts it to the UI thread
                // instead of running it directly.
                Runnable toRunOnUIThread = new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("ElbedorMapFragment.focusMapObject.toRun.run.toRunOnUiThread.run()", "showing mapObject details");
                        showMapObjectInfo(mo);
                        Logger.d("ElbedorMapFragment.focusMapObject.toRun.run.toRunOnUiThread.run()", "showing mapObject details done");
                    }
                };
                Logger.d("ElbedorMapFragment.focusMapObject.toRun.run()", "callingRunOnUiThread");
                getActivity().runOnUiThread(toRunOnUIThread);
                Logger.d("ElbedorMapFragment.focusMapObject.toRun.run()", "callingRunOnUiThread done");
            }
        };

        // Without a view there is no animation, so the info is never shown either.
        if (mapView != null) mapView.animateCam(mo.getLat(), mo.getLng(), 18, toRun);
    }

    // MAP PROPERTIES //

    public int getCenterMapId() {
        return (mapView != null) ? mapView.getCenterMapID() : 0;
    }

    public void setMapViewCamProperties(final CamProperties camProps) {
        if (mapView != null)
            mapView.setCam(camProps);
    }

    /**
     * Returns null when there is no view.
     */
    public CamProperties getMapViewCamProperties() {
        if (mapView != null)
            return mapView.getCam();
        else
            return null;
    }

    /**
     * Returns null when there is no view.
     */
    public VisibleMapAreaBBox getVisibleMapAreaBBox() {
        return (mapView != null) ? mapView.getVisibleMapAreaBBox() : null;
    }

    public void onDestroy() {
        Logger.v("ElbedorMapFragment.destroy");

        super.onDestroy();
    }

    /**
     * Saves the camera of the centred map, pauses the GL view and stops location updates, in that
     * order.
     */
    public void onPause() {
        Logger.v("ElbedorMapFragment.onPause");

        if (mapView != null) {
            final int mapID = mapView.getCenterMapID();
            // A centre map id of 0 means there is nothing to store.
            if (mapID != 0) {
                final CamProperties camProperties = mapView.getCam();
                try {
                    Logger.d("ElbedorMapFragment.onPause", "storing map state");
                    // A failure to store is tracked and logged only, so the pause continues.
                    MapProvider.getInstance().storeMapState(mapID, camProperties);
                } catch (Exception e) {
                    GoogleAnalyticsTracking.exception(e, false);
                    Logger.d("ElbedorMapFragment.onPause", "don't store map state");
                }
            }
        }

        final Activity activity = getActivity();
        //make sure onPause is only called on non-null maps and non-null activities
        if ((mapView != null) && (activity != null)) {
            // The GL view's pause needs the activity, so it is skipped when either is missing.
            mapView.onPause(activity);
        }

        if (locationEngine != null) {
            locationEngine.stop();
        }

        super.onPause();
    }

    /**
     * Resumes in roughly the reverse order of onPause: refresh the selection, resume the view and
     * re-register its listeners, start location, then handle a pending focus action.
     */
    public void onResume() {
        Logger.v("ElbedorMapFragment.onResume");

        super.onResume();

        // Refreshes the panel's object, which may have changed while paused.
        reloadMapObjectByPoiId();

        final Activity activity = getActivity();
        if ((mapView != null) && (activity != null)) {
            // All six map listeners are set on every resume, right after the view resumes.
            mapView.onResume(activity);

            // ZoomListener
            mapView.setZoomListener(this);
            // LocationLockBrokenListener
            mapView.setLocationLockBrokenListener(this);
            // NewUserPinListener
            mapView.setNewUserPinListener(this);
            // TouchableItemTouchListener
            mapView.setTouchableItemTouchListener(this);
            // TouchNotifiable
            mapView.setTouchNotifiable(this);
            // MapInCenterListener
            mapView.setMapInCenterListener(this);
        }

        if (locationEngine != null) {
            // Paired with the stop calls in onPause and onStop.
            locationEngine.start();
        }

        // when a map object is to be focused
        final Intent auxIntent = activity.getIntent();
        // While a focus-object action is pending, the lock is cleared, which disables the map's
        // location lock, and the drawer is closed.
        if (ACTION_FOCUS_MAP_OBJECT.equals(auxIntent.getAction())) {
            //stop the location lock
            setLocationLock(0);
            //close the drawer
            final MapActivity act = getMapActivity();
            if (null != act) {
                act.closeDrawer();
            }
        }

        // The view is made visible at the end of every resume.
        if (mapView != null) mapView.setVisibility(View.VISIBLE);

    }

    /**
     * The cast throws ClassCastException if the host is not a MapActivity.
     */
    private MapActivity getMapActivity() {
        return (MapActivity) getActivity();
    }

    private DrawerFragment getDrawerFragment() {
        return getMapActivity().getDrawerFragment();
    }

    // LOCATION LOCK //

    public void setLocationLock(final int locationLock) {
        if (locationEngine != null) {
            final boolean hasFix = (locationEngine.getStatus() == LocationProvider.AVAILABLE);
            this.locationLock = locationLock;
            switch (locationLock) {
                case 0:
                    if (mapView != null) mapView.disableLocationLock();
                    break;
                case 1:
                    if (!hasFix) {
                        // The toast appears only for mode 1 with no fix and no recent location;
                        // the age argument is 30 * 1000 = 30000.
                        if (locationEngine.getRecentLocation(30 * 1000) == null) {
                            Toast.makeText(mContext, getActivity().getString(R.string.waiting_for_location) + "\u2026", Toast.LENGTH_LONG).show();
                        }
                    }
                // Mode 1 also runs this check, since its case has no break.
                case 2:
                    if (hasFix) {
                        if (mapView != null) {
                            Location loc = locationEngine.getLastLocation();
                            // Going through onLocationUpdate applies the same outside-the-maps
                            // check and the same map update as a live fix.
                            onLocationUpdate(new GeoPoint(loc.getLatitude(), loc.getLongitude()),
                                    loc.getAccuracy());
                        }
                    }
                    break;
            }
            // The icon is refreshed for every mode, including values outside 0 to 2.
            updateLocationIcon();
        }
    }

    /**
     * Toggles 0 to 1 and 1 to 0, and leaves mode 2 unchanged. It returns the previous mode; for
     * example, from 0 it returns 0 and the lock is now 1.
     */
    public int toggleLocationLock() {
        int oldLocationLock = this.locationLock;
        switch (locationLock) {
            case 0:
                setLocationLock(1);
                break;
            case 1:
                setLocationLock(0);
                break;
        }

        return oldLocationLock;
    }

    // OVERLAY ////////////////////////////////////////////////////////////

    public void drawPinsOverlay() {
        Logger.d("ElbedorMapFragment.drawPinsOverlay");
        final Intent intent = getActivity().getIntent();

        if (mapView != null) {
            final int centerMapID = mapView.getCenterMapID();
            if (centerMapID != 0) {
                // draw the saved places for the map we're looking at
                if (intent.getBooleanExtra(EXTRA_SHOW_ON_MAP, false)) {
                    Logger.d("ElbedorMapFragment.drawPinsOverlay", "LISTPOIS");

                    final Bundle bundle = intent.getExtras();
                    poiOverlayBundle = bundle;
                    // The zoom-out flag is read from the same intent, so a fresh show-on-map
                    // request can zoom out once.
                    pinsLayer.showPoiOverlay(bundle, intent.getBooleanExtra(EXTRA_SHOW_ON_MAP_SHOULD_ZOOMOUT, false), centerMapID);
                    // Clearing the flag keeps later redraws from zooming out again.
                    intent.putExtra(EXTRA_SHOW_ON_MAP_SHOULD_ZOOMOUT, false);

                    // make sure the saved places are also drawn
                    pinsLayer.showSavesIfEnabled(centerMapID, false);
                } else {
                    pinsLayer.showSavesIfEnabled(centerMapID, true);
                }
                // Returning here skips the hide below, which is meant for the no-map case.
                return;
            }
        }

        pinsLayer.hideSavesAndPois();
    }

    /**
     * Hides all pins and overlays as well as the panel and the selection highlight.
     */
    public void hideSavesAndOverlays() {
        if (pinsLayer != null)
            pinsLayer.hideSavesAndPois();
        hideMapObjectInfo();
    }

    /**
     * Drops the search results from the map and shows only saved places.
     */
    public void clearPinsOverlay() {
        Logger.v("ElbedorMapFragment.clearPinsOverlay");

        // stop showing the pois on the map
        getActivity().getIntent().putExtra(EXTRA_SHOW_ON_MAP, false);

        poiOverlayBundle = null;
        // mapView is used here without a null check, so this requires the view to exist.
        pinsLayer.showSavesIfEnabled(mapView.getCenterMapID(), true);

        ((MapActivity) getActivity()).refreshClearSearchResultsButton();
    }

    /**
     * Hands the overlays to the GL view when it exists.
     */
    public void displayOverlays(Collection<Overlay> overlays, boolean moveMapToShowOverlays) {
        if (mapView != null)
            mapView.updateOverlays(overlays);
    }

    /**
     * Asks the view, blocking the caller, for the camera that fits the box. Returns null without a
     * view or when the renderer is not yet initialised.
     */
    public CamProperties getCamPropertiesForRectangle(double minLat, double maxLat, double minLng, double maxLng) {
        if (mapView != null)
            try {
                return mapView.getCamPropertiesForRectangleBlocking(minLat, maxLat, minLng, maxLng);
            } catch (NotInitializedException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Animates to the camera with no completion callback.
     */
    public void displayMap(CamProperties camProperties) {
        if (mapView != null)
            mapView.animateCam(camProperties, null);
    }

    // LISTENERS //////////////////////////////////

    // LISTENER: ZoomListener

    public void onChangedZoomlevel(int zoomlevel, double accuracy) {
    }

    // LISTENER: LocationLockBrokenListener

    public void onLocationLockBroken() {
        // When the map reports that the lock was broken, the mode is set to 0, which also updates
        // the icon.
        setLocationLock(0);
    }

    // LISTENER: NewUserPinListener

    public void onNewUserPinCreated(GeoPoint geoPoint) {
        Logger.i("onNewUserPinCreated");

        final ArrayList<Integer> mapsAtPosition = MapProvider.getInstance().getDownloadedMapIdsAt(geoPoint.getLat(), geoPoint.getLon());
        // A null or empty list means no downloaded map covers the point, so nothing happens.
        if ((mapsAtPosition == null) || (mapsAtPosition.size() == 0)) return;

        // show vibration feedback
        getVibrator().vibrate(100);

        // remove previously shown search overlays
        clearPinsOverlay();

        // The pin takes the dropped point's coordinates and the localised saved-place label.
        final MapObject newUserPin = MapObjectFactory.createUserPin(getString(R.string.my_saved_place), geoPoint.getLat(), geoPoint.getLon());
        newUserPin.persist(getActivity().getContentResolver(), false);
        // Selects the new pin so the panel opens on it right away.
        showMapObjectInfo(newUserPin);

        MapObjectUtilities.tagSaveEvent(newUserPin, "map_screen_dropped_pin", null);

        // Tracking
        GoogleAnalyticsTracking.event("save", "poi", "user pin", 0);
    }

    /**
     * Looks up the system vibrator once and reuses it after that.
     */
    private Vibrator getVibrator() {
        if (vib == null) {
            vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vib;
    }

    // interface TouchableItemTouchListener
    public void onTouchableItemTouched(final TouchableItem touchableItem) {
        Logger.i("onTouchableItemTouched: " + touchableItem.toString());

        final Activity activity = getActivity();
        if ((activity != null) && (pinsLayer != null)) {
            if (activity instanceof ElbedorActivity) {
                //noinspection unchecked
                new AsyncTask<TouchableItem, Void, MapObject>() {
                    @Override
                    protected MapObject doInBackground(TouchableItem... touchableItems) {
                        MapObject mapObject = null;

                        // precheck input params
                        if (touchableItems == null) return null;
                        // Exactly one item is expected; any other count gives null, which hides
                        // the panel.
                        if (touchableItems.length != 1) return null;
                        TouchableItem touchableItem = touchableItems[0];

                        Long uniqueId = null;
                        Integer mapId = null;
                        // An item with its own id is a map POI, so its map id and unique id drive
                        // the lookup below.
                        if (touchableItem.hasID()) {
                            mapId = touchableItem.getMapID();
                            uniqueId = touchableItem.getId();

                            Logger.d("ElbedorMapFragment.onTouchableItemTouched", "touched POI with uniqueid: " + uniqueId);
                        } else if (touchableItem.hasPinLabel()) {
                            // An item with a pin label is looked up among the layer's overlays. An
                            // unknown or unclickable overlay gives null.
                            final Overlay overlay = pinsLayer.getOverlay(touchableItem.getPinLabel());
                            if (overlay == null || !overlay.isClickable()) return null;

                            Logger.d("ElbedorMapFragment.onTouchableItemTouched", "touched overlay: " + overlay);

                            switch (overlay.getType()) {
                                case POIPIN:
                                    // A search result pin is resolved by map id and unique id,
                                    // like a map POI.
                                    mapId = overlay.getMapID();
                                    uniqueId = overlay.getId();
                                    Logger.d("ElbedorMapFragment.onTouchableItemTouched", "touched search result pin with uniqueId: " + overlay.getId() + " and name: " + overlay.getName());
                                    break;

                                case USERPIN:
                                    // User pins are read straight from the local hub database by
                                    // their local id, so no unique-id lookup follows.
                                    mapObject = HubDb.queryMapObjectByLocalId(getActivity().getContentResolver(), overlay.getId());
                                    Logger.d("ElbedorMapFragment.onTouchableItemTouched", "touched user pin with id: " + overlay.getId() + " and name: " + overlay.getName());
                                    break;

                                case POISAVE_CAT_01:
                                case POISAVE_CAT_02:
                                case POISAVE_CAT_03:
                                case POISAVE_CAT_04:
                                case POISAVE_CAT_05:
                                case POISAVE_CAT_06:
                                case POISAVE_CAT_07:
                                case POISAVE_CAT_08:
                                case POISAVE_CAT_09:
                                case POISAVE_CAT_10:
                                case POISAVE_CAT_14:
                                case POISAVE_CAT_15:
                                case POISAVE_CAT_16:
                                case POISAVE_CAT_20100:
                                    // Saved places in each of the listed categories are also read
                                    // from the local hub database by local id.
                                    mapObject = HubDb.queryMapObjectByLocalId(getActivity().getContentResolver(), overlay.getId());
                                    Logger.d("ElbedorMapFragment.onTouchableItemTouched", "touched saved place with uniqueId: " + overlay.getId() + " and name: " + overlay.getName());
                                    break;

                                default:
                                    // Any other overlay type throws from the background task.
                                    throw new RuntimeException("Unimplemented overlay type not handled in switch! - " + overlay.getType());
                            }
                        }

                        // create the MapObject from uniqueId
                        if ((mapObject == null) && (uniqueId != null)) {
                            // first ask local maps
                            if (mapId != null) {
                                // The local map data is tried first, and only when a map id is
                                // known.
                                mapObject = PoiProvider.getInstance(getActivity()).getMapObjectByUniqueId(mapId, uniqueId);
                            }
                            // When the local lookup gives nothing, the object is fetched from the
                            // online search service by unique id.
                            if (mapObject == null) {
                                // no local map found for uniqueId => ask online algolia
                                final OnlineAlgoliaGetObjectFuture f = new OnlineAlgoliaGetObjectFuture();
                                OnlineAlgoliaManager.getInstance().getOnlineAlgoliaObject(uniqueId, f);
                                // Blocks this background thread on the future, at least once even
                                // when it is already done. After an InterruptedException the
                                // future is still not done, so get() is simply called again; after
                                // a result or an ExecutionException the future is done and the
                                // loop ends, with mapObject left null on failure.
                                do {
                                    try {
                                        mapObject = MapObjectFactory.createFromOnlineAlgolia(f.get(), activity.getContentResolver());
                                    } catch (InterruptedException e) {
                                        // @todo swallow
                                    } catch (ExecutionException e) {
                                        Logger.w("ElbedorMapFragment.onTouchableItemTouched", "Could not get object from online algolia");
                                    }
                                } while (!f.isDone());
                            }
                        }

                        // A failed resolution is logged and still returned as null.
                        if (mapObject == null) {
                            Logger.w("ElbedorMapFragment.onTouchableItemTouched", "Could not get a MapObject for the TouchableItem " + touchableItem);
                        }
                        return mapObject;
                    }

                    @Override
                    protected void onPostExecute(MapObject mapObject) {
                        // A null result hides the panel and highlight, so an earlier selection
                        // does not stay shown.
                        if (mapObject == null) {
                            hideMapObjectInfo();
                        } else {
                            showMapObjectInfo(mapObject);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, touchableItem);
            }
        }
    }

    // interface TouchNotifiable
    public void notifyOnTouch() {

    }

    // LISTENER: LocationStatusListener

    public void onLocationStatusChanged(int status) {
        // A status change can gain or lose the fix, which changes the icon.
        updateLocationIcon();
    }

    // LISTENER: LocationUpdateListener

    private Runnable locationUpdateFinished = new Runnable() {
        @Override
        public void run() {
            // Passed to setUserLocation only while locked. It posts to the UI thread to record the
            // map now centred as the activity's selected map.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final MapActivity activity = (MapActivity) getActivity();
                    if ((activity != null) && (mapView != null)) {
                        activity.setSelectedMapId(mapView.getCenterMapID());
                    }
                }
            });


        }
    };

    /**
     * Reports usage on each update. While locked, a position outside every downloaded map shows an
     * error dialog and clears the lock. The user location is then set with the current mode. In a
     * non-guide app, the first update after start also sends an IAmOnLocation request.
     */
    public void onLocationUpdate(GeoPoint locationGeoPoint, float accuracy) {
        final MapActivity activity = (MapActivity) getActivity();
        if (activity != null) {
            activity.runReportUserUsageTask();

            if (mapView != null) {
                if (locationLock != 0) {
                    ArrayList<Integer> mapsAtPosition = MapProvider.getInstance().getDownloadedMapIdsAt(locationGeoPoint.getLat(), locationGeoPoint.getLon());
                    // For example, a fix outside all maps with mode 1 shows the dialog and sets
                    // mode 0. The marker is still set below, but with mode 0 and no callback.
                    if ((mapsAtPosition == null) || (mapsAtPosition.size() == 0)) {
                        final String appName = CityMaps2GoApplication.get().getAppName();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog runs on the UI thread. Guide apps get a generic
                                // message, and city apps get one naming the app.
                                NotificationHelper.getErrorDialog(CityMaps2GoApplication.get().isGuideApp() ? activity.getString(R.string.error_location_not_in_map) : activity.getString(R.string.location_outside_maps, appName), activity).show();
                            }
                        });
                        setLocationLock(0);
                    }

                }

                // The finishing callback is supplied only when a lock mode is active.
                mapView.setUserLocation(locationGeoPoint.getLat(), locationGeoPoint.getLon(), accuracy,
                        locationLock, ((locationLock != 0) ? locationUpdateFinished : null));

                if (!CityMaps2GoApplication.get().isGuideApp()) {
                    // The just-started flag is cleared right after the request, so only one
                    // request is sent for each app start.
                    if (PreferenceHelper.getInstance(getMapActivity()).isAppJustStarted()) {
                        requestIAmOnLocation(locationGeoPoint.getLat(), locationGeoPoint.getLon());
                        PreferenceHelper.getInstance(getMapActivity()).setAppJustStarted(false);
                    }
                }
            }
        }

    }

    // compass updates

    public void onCompassUpdate(float heading) {
        // Compass headings go to the view only when it exists.
        if (mapView != null)
            mapView.setUserHeading(heading);
    }

    public void onLocationClear() {
        // Removes the user location marker from the view when it exists.
        if (mapView != null)
            mapView.clearUserLocation();
    }

    public void onCompassClear() {
        // Removes the heading indicator from the view when it exists.
        if (mapView != null)
            mapView.clearUserHeading();
    }

    // LISTENER: MapInCenterListener

    public void onMapInCenterChanged(int newMapID, int oldMapID) {
        // Forwards the new and old centre map ids to the host so it can update its toolbar.
        onMapInCenterListener.onToolbarUpdated(newMapID, oldMapID);
    }

    /**
     * Sends the current position to the hub. On success it triggers a hub sync and tags a YES
     * event; on error it tags a NO event.
     */
    private void requestIAmOnLocation(double lat, double lng) {
        Logger.v("IAmOnLocationRequest", "request fired." + "first app start is " + PreferenceHelper.getInstance(getMapActivity()).isAppJustStarted());
        IAmOnLocationRequest iAmOnLocationRequest = new IAmOnLocationRequest(lat, lng,
                // on Success
                new Response.Listener<EmptyHubResponse>() {
                    @Override
                    public void onResponse(EmptyHubResponse iAmOnLocationResponse) {
                        Logger.v("IAmOnLocationRequest.onResponse : " + iAmOnLocationResponse);
                        // A successful response starts a hub sync.
                        ElbedorHub.getInstance().requestSync();

                        TrackingManager.getInstance().tagEvent("Geofence_message_request",
                                new String[]{"success_state", "YES"});
                    }
                }
                // on Error
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.v("IAmOnLocationRequest.onErrorResponse", volleyError.getMessage());
                TrackingManager.getInstance().tagEvent("Geofence_message_request",
                        new String[]{"success_state", "NO"});
            }
        });
        ElbedorHub elbedorHub = ElbedorHub.getInstance();
        // Queued on the hub; the listeners above run when the response or error arrives.
        elbedorHub.query(iAmOnLocationRequest);
    }

    // LISTENER INTERFACE //

    public interface OnMapInCenterListener {
        /**
         * Implemented by the host activity; onAttach checks this and throws if it is missing.
         */
        void onToolbarUpdated(int newMapID, int oldMapID);
    }
}
