// Stand-in for the native map renderer's view (a GLSurfaceView there; not served). A plain View on a
// Web Mercator projection: it keeps the camera, the pins and the user location the app hands it,
// answers from them and from the maps added to MapRendererGL (centre map, visible box, pin at a
// tap), and reports taps, long presses and drags to the listeners. It draws the map areas and pins.
package com.elbedor.android.maprenderergl.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elbedor.android.lib.common.JNICallback;
import com.elbedor.android.maprenderergl.MapRendererGL;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GLMapView extends View {
    private static final double TILE = 256;
    private static final float MAX_ZOOM = 20;

    private volatile CamProperties cam = new CamProperties(0, 0, 2, 0, 0);
    private volatile List<Overlay> overlays = new ArrayList<>();
    private volatile GeoPoint userLocation;
    private volatile int locationLockMode;
    private int centerMapID;

    private ZoomListener zoomListener;
    private LocationLockBrokenListener locationLockBrokenListener;
    private NewUserPinListener newUserPinListener;
    private TouchableItemTouchListener touchableItemTouchListener;
    private TouchNotifiable touchNotifiable;
    private MapInCenterListener mapInCenterListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public GLMapView(Context context) {
        this(context, null);
    }

    public GLMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (touchNotifiable != null) touchNotifiable.notifyOnTouch();
                final TouchableItem item = getTouchableItemAt(e.getX(), e.getY());
                if (item != null && touchableItemTouchListener != null) touchableItemTouchListener.onTouchableItemTouched(item);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (newUserPinListener != null) newUserPinListener.onNewUserPinCreated(toGeoPoint(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                final GeoPoint target = toGeoPoint(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
                setCam(new CamProperties(target.getLat(), target.getLon(), cam.getZoom(), cam.getAzimuth(), cam.getElevation()));
                if (locationLockMode != 0) {
                    locationLockMode = 0;
                    if (locationLockBrokenListener != null) locationLockBrokenListener.onLocationLockBroken();
                }
                return true;
            }
        });
    }

    // projection //

    private double worldSize(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    private static double mercatorX(double lon) {
        return (lon + 180) / 360;
    }

    private static double mercatorY(double lat) {
        final double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private GeoPoint toGeoPoint(float x, float y) {
        final CamProperties c = cam;
        final double world = worldSize(c.getZoom());
        final double mx = mercatorX(c.getLon()) + (x - getWidth() / 2.0) / world;
        final double my = mercatorY(c.getLat()) + (y - getHeight() / 2.0) / world;
        return new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    private float[] toScreen(double lat, double lon) {
        final CamProperties c = cam;
        final double world = worldSize(c.getZoom());
        return new float[]{(float) ((mercatorX(lon) - mercatorX(c.getLon())) * world + getWidth() / 2.0),
                (float) ((mercatorY(lat) - mercatorY(c.getLat())) * world + getHeight() / 2.0)};
    }

    private TouchableItem getTouchableItemAt(float x, float y) {
        final float radius = 24 * getResources().getDisplayMetrics().density;
        Overlay nearest = null;
        double best = radius;
        for (Overlay o : overlays) {
            final float[] p = toScreen(o.getLat(), o.getLng());
            final double d = Math.hypot(p[0] - x, p[1] - y);
            if (d <= best) {
                best = d;
                nearest = o;
            }
        }
        return (nearest != null) ? new TouchableItem(nearest.getLabel()) : null;
    }

    // camera //

    public int getCenterMapID() {
        final MapRendererGL renderer = MapRendererGL.getInstance();
        return (renderer != null) ? renderer.getMapIdAt(cam.getLat(), cam.getLon()) : 0;
    }

    public CamProperties getCam() {
        return cam;
    }

    public void setCam(CamProperties newCam) {
        final int oldZoom = (int) cam.getZoom();
        cam = newCam;
        if ((int) newCam.getZoom() != oldZoom && zoomListener != null) {
            final double metersPerPixel = 40075016.686 * Math.cos(Math.toRadians(newCam.getLat())) / worldSize(newCam.getZoom());
            zoomListener.onChangedZoomlevel((int) newCam.getZoom(), metersPerPixel);
        }
        final int oldCenterMapID = centerMapID;
        centerMapID = getCenterMapID();
        if (centerMapID != oldCenterMapID && mapInCenterListener != null) mapInCenterListener.onMapInCenterChanged(centerMapID, oldCenterMapID);
        postInvalidate();
    }

    public void animateCam(double lat, double lng, int zoom, JNICallback onDone) {
        animateCam(new CamProperties(lat, lng, zoom, cam.getAzimuth(), cam.getElevation()), onDone);
    }

    public void animateCam(CamProperties newCam, JNICallback onDone) {
        setCam(newCam);
        if (onDone != null) onDone.run();
    }

    public CamProperties getCamPropertiesForRectangleBlocking(double minLat, double maxLat, double minLng, double maxLng) throws NotInitializedException {
        if (getWidth() == 0 || getHeight() == 0) throw new NotInitializedException("map view not laid out");
        final double spanX = (mercatorX(maxLng) - mercatorX(minLng)) * TILE;
        final double spanY = (mercatorY(minLat) - mercatorY(maxLat)) * TILE;
        final double zoom = Math.log(Math.min(getWidth() / spanX, getHeight() / spanY)) / Math.log(2);
        final double centerY = (mercatorY(minLat) + mercatorY(maxLat)) / 2;
        return new CamProperties(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY)))), (minLng + maxLng) / 2,
                (float) Math.max(0, Math.min(MAX_ZOOM, zoom)), 0, 0);
    }

    public VisibleMapAreaBBox getVisibleMapAreaBBox() {
        final GeoPoint p1 = toGeoPoint(0, 0), p2 = toGeoPoint(getWidth(), getHeight());
        return new VisibleMapAreaBBox(cam.getLat(), cam.getLon(), p1.getLat(), p1.getLon(), p2.getLat(), p2.getLon());
    }

    // pins //

    public void updateOverlays(Collection<Overlay> newOverlays) {
        overlays = new ArrayList<>(newOverlays);
        postInvalidate();
    }

    // lifecycle: the stand-in has no render thread to pause or resume //

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    // user location //

    public void disableLocationLock() {
        locationLockMode = 0;
    }

    public void setUserLocation(double lat, double lon, float accuracy, int locationLockMode, Runnable onFinished) {
        userLocation = new GeoPoint(lat, lon);
        this.locationLockMode = locationLockMode;
        if (locationLockMode != 0) setCam(new CamProperties(lat, lon, cam.getZoom(), cam.getAzimuth(), cam.getElevation()));
        postInvalidate();
        if (onFinished != null) onFinished.run();
    }

    public void clearUserLocation() {
        userLocation = null;
        postInvalidate();
    }

    public void setUserHeading(float heading) {
    }

    public void clearUserHeading() {
    }

    // listeners //

    public void setZoomListener(ZoomListener listener) { zoomListener = listener; }
    public void setLocationLockBrokenListener(LocationLockBrokenListener listener) { locationLockBrokenListener = listener; }
    public void setNewUserPinListener(NewUserPinListener listener) { newUserPinListener = listener; }
    public void setTouchableItemTouchListener(TouchableItemTouchListener listener) { touchableItemTouchListener = listener; }
    public void setTouchNotifiable(TouchNotifiable listener) { touchNotifiable = listener; }
    public void setMapInCenterListener(MapInCenterListener listener) { mapInCenterListener = listener; }

    // view //

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xcf, 0xd8, 0xdc));
        final MapRendererGL renderer = MapRendererGL.getInstance();
        if (renderer != null) {
            paint.setColor(Color.rgb(0xf5, 0xf1, 0xe6));
            for (double[] a : renderer.getAreas()) {
                final float[] p1 = toScreen(a[2], a[1]), p2 = toScreen(a[0], a[3]);
                canvas.drawRect(p1[0], p1[1], p2[0], p2[1], paint);
            }
        }
        final float r = 6 * getResources().getDisplayMetrics().density;
        for (Overlay o : overlays) {
            final float[] p = toScreen(o.getLat(), o.getLng());
            paint.setColor(o.isSelected() ? Color.rgb(0x8e, 0x24, 0x1b) : Color.rgb(0xef, 0x4f, 0x3d));
            canvas.drawCircle(p[0], p[1], r, paint);
            final String text = (o.getName() != null) ? o.getName() : o.getCaption();
            if (text != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(text, p[0] + r * 1.5f, p[1] + r / 2, paint);
            }
        }
        final GeoPoint user = userLocation;
        if (user != null) {
            final float[] p = toScreen(user.getLat(), user.getLon());
            paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
            canvas.drawCircle(p[0], p[1], r, paint);
        }
    }
}
